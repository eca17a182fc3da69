// Stands in for a Play Asset Delivery class: the provider of the asset pack manager (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.common.CoreTaskFactory;
import com.google.android.play.core.internal.Provider;

import java.util.concurrent.Executor;

final class AssetPackManagerImplProvider implements Provider<AssetPackManagerImpl> {
    private final Provider<Context> contextProvider;
    private final Provider<AssetPackRemover> removerProvider;
    private final Provider<AssetPackRunner> runnerProvider;
    private final Provider<ActivePackSet> activePackSetProvider;
    private final Provider<AssetPackExtractor> extractorProvider;
    private final Provider<AssetPackSession> sessionProvider;
    private final Provider<CoreTaskFactory> taskFactoryProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<Executor> backgroundExecutorProvider;

    AssetPackManagerImplProvider(Provider<Context> contextProvider, Provider<AssetPackRemover> removerProvider, Provider<AssetPackRunner> runnerProvider, Provider<ActivePackSet> activePackSetProvider, Provider<AssetPackExtractor> extractorProvider, Provider<AssetPackSession> sessionProvider, Provider<CoreTaskFactory> taskFactoryProvider, Provider<Executor> executorProvider, Provider<Executor> backgroundExecutorProvider) {
        this.contextProvider = contextProvider;
        this.removerProvider = removerProvider;
        this.runnerProvider = runnerProvider;
        this.activePackSetProvider = activePackSetProvider;
        this.extractorProvider = extractorProvider;
        this.sessionProvider = sessionProvider;
        this.taskFactoryProvider = taskFactoryProvider;
        this.executorProvider = executorProvider;
        this.backgroundExecutorProvider = backgroundExecutorProvider;
    }

    @Override
    public AssetPackManagerImpl get() {
        return new AssetPackManagerImpl(contextProvider.get(), removerProvider.get(), runnerProvider.get(), activePackSetProvider.get(), extractorProvider.get(), sessionProvider.get(), taskFactoryProvider.get(), executorProvider.get(), backgroundExecutorProvider.get());
    }
}

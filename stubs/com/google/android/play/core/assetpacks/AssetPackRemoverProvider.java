// Stands in for a Play Asset Delivery class: the provider of the asset pack remover (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

import java.util.concurrent.Executor;

final class AssetPackRemoverProvider implements Provider<AssetPackRemover> {
    private final Provider<AssetPackStateManager> stateManagerProvider;
    private final Provider<ActivePackSet> activePackSetProvider;
    private final Provider<AssetPackExtractor> extractorProvider;
    private final Provider<Executor> executorProvider;

    AssetPackRemoverProvider(Provider<AssetPackStateManager> stateManagerProvider, Provider<ActivePackSet> activePackSetProvider, Provider<AssetPackExtractor> extractorProvider, Provider<Executor> executorProvider) {
        this.stateManagerProvider = stateManagerProvider;
        this.activePackSetProvider = activePackSetProvider;
        this.extractorProvider = extractorProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public AssetPackRemover get() {
        return new AssetPackRemover(stateManagerProvider.get(), activePackSetProvider.get(), extractorProvider.get(), executorProvider.get());
    }
}

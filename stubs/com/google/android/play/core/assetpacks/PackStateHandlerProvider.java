// Stands in for a Play Asset Delivery class: the provider of the asset pack state handler (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

import java.util.concurrent.Executor;

final class PackStateHandlerProvider implements Provider<PackStateHandler> {
    private final Provider<AssetPackStateManager> stateManagerProvider;
    private final Provider<ActivePackSet> activePackSetProvider;
    private final Provider<AssetPackRemover> removerProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<AssetPackExtractor> extractorProvider;

    PackStateHandlerProvider(Provider<AssetPackStateManager> stateManagerProvider, Provider<ActivePackSet> activePackSetProvider, Provider<AssetPackRemover> removerProvider, Provider<Executor> executorProvider, Provider<AssetPackExtractor> extractorProvider) {
        this.stateManagerProvider = stateManagerProvider;
        this.activePackSetProvider = activePackSetProvider;
        this.removerProvider = removerProvider;
        this.executorProvider = executorProvider;
        this.extractorProvider = extractorProvider;
    }

    @Override
    public PackStateHandler get() {
        return new PackStateHandler(stateManagerProvider.get(), activePackSetProvider.get(), removerProvider.get(), executorProvider.get(), extractorProvider.get());
    }
}

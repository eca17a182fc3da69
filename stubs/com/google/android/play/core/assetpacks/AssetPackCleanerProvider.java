// Stands in for a Play Asset Delivery class: the provider of the asset pack cleaner (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class AssetPackCleanerProvider implements Provider<AssetPackCleaner> {
    private final Provider<AssetPackStateManager> stateManagerProvider;
    private final Provider<ActivePackSet> activePackSetProvider;
    private final Provider<AssetPackManagerImpl> managerProvider;
    private final Provider<AssetPackExtractor> extractorProvider;

    AssetPackCleanerProvider(Provider<AssetPackStateManager> stateManagerProvider, Provider<ActivePackSet> activePackSetProvider, Provider<AssetPackManagerImpl> managerProvider, Provider<AssetPackExtractor> extractorProvider) {
        this.stateManagerProvider = stateManagerProvider;
        this.activePackSetProvider = activePackSetProvider;
        this.managerProvider = managerProvider;
        this.extractorProvider = extractorProvider;
    }

    @Override
    public AssetPackCleaner get() {
        return new AssetPackCleaner(stateManagerProvider.get(), activePackSetProvider.get(), managerProvider.get(), extractorProvider.get());
    }
}

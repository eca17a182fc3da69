// Stands in for a Play Asset Delivery class: the provider of the asset pack runner (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class AssetPackRunnerProvider implements Provider<AssetPackRunner> {
    private final Provider<AssetPackRemover> removerProvider;
    private final Provider<ActivePackSet> activePackSetProvider;
    private final Provider<AssetPackCleaner> cleanerProvider;
    private final Provider<PackNames> packNamesProvider;
    private final Provider<PackLocations> packLocationsProvider;
    private final Provider<PackStateHandler> stateHandlerProvider;
    private final Provider<PackLocator> locatorProvider;
    private final Provider<AssetPackCleanup> cleanupProvider;

    AssetPackRunnerProvider(Provider<AssetPackRemover> removerProvider, Provider<ActivePackSet> activePackSetProvider, Provider<AssetPackCleaner> cleanerProvider, Provider<PackNames> packNamesProvider, Provider<PackLocations> packLocationsProvider, Provider<PackStateHandler> stateHandlerProvider, Provider<PackLocator> locatorProvider, Provider<AssetPackCleanup> cleanupProvider) {
        this.removerProvider = removerProvider;
        this.activePackSetProvider = activePackSetProvider;
        this.cleanerProvider = cleanerProvider;
        this.packNamesProvider = packNamesProvider;
        this.packLocationsProvider = packLocationsProvider;
        this.stateHandlerProvider = stateHandlerProvider;
        this.locatorProvider = locatorProvider;
        this.cleanupProvider = cleanupProvider;
    }

    @Override
    public AssetPackRunner get() {
        return new AssetPackRunner(removerProvider.get(), activePackSetProvider.get(), cleanerProvider.get(), packNamesProvider.get(), packLocationsProvider.get(), stateHandlerProvider.get(), locatorProvider.get(), cleanupProvider.get());
    }
}

// Stands in for a Play Asset Delivery class: the provider of the asset pack locations (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class PackLocationsProvider implements Provider<PackLocations> {
    private final Provider<AssetPackStateManager> stateManagerProvider;

    PackLocationsProvider(Provider<AssetPackStateManager> stateManagerProvider) {
        this.stateManagerProvider = stateManagerProvider;
    }

    @Override
    public PackLocations get() {
        return new PackLocations(stateManagerProvider.get());
    }
}

// Stands in for a Play Asset Delivery class: the provider of the asset pack names (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class PackNamesProvider implements Provider<PackNames> {
    private final Provider<AssetPackStateManager> stateManagerProvider;

    PackNamesProvider(Provider<AssetPackStateManager> stateManagerProvider) {
        this.stateManagerProvider = stateManagerProvider;
    }

    @Override
    public PackNames get() {
        return new PackNames(stateManagerProvider.get());
    }
}

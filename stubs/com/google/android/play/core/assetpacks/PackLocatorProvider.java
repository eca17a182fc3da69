// Stands in for a Play Asset Delivery class: the provider of the asset pack locator (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class PackLocatorProvider implements Provider<PackLocator> {
    private final Provider<AssetPackStateManager> stateManagerProvider;
    private final Provider<ActivePackSet> activePackSetProvider;

    PackLocatorProvider(Provider<AssetPackStateManager> stateManagerProvider, Provider<ActivePackSet> activePackSetProvider) {
        this.stateManagerProvider = stateManagerProvider;
        this.activePackSetProvider = activePackSetProvider;
    }

    @Override
    public PackLocator get() {
        return new PackLocator(stateManagerProvider.get(), activePackSetProvider.get());
    }
}

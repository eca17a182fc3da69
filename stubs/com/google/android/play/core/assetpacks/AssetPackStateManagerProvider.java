// Stands in for a Play Asset Delivery class: the provider of the asset pack state manager (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

final class AssetPackStateManagerProvider implements Provider<AssetPackStateManager> {
    private final Provider<Context> contextProvider;
    private final Provider<AssetPackStorage> storageProvider;

    AssetPackStateManagerProvider(Provider<Context> contextProvider, Provider<AssetPackStorage> storageProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public AssetPackStateManager get() {
        return new AssetPackStateManager(contextProvider.get(), storageProvider.get());
    }
}

// Stands in for a Play Asset Delivery class: the provider of the syncer of the app's asset packs (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

final class AssetPackSyncerRegistrar implements Provider<AssetPackSyncer> {
    private final Provider<AssetPackSyncer> syncerProvider;
    private final Provider<Context> contextProvider;

    AssetPackSyncerRegistrar(Provider<AssetPackSyncer> syncerProvider, Provider<Context> contextProvider) {
        this.syncerProvider = syncerProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public AssetPackSyncer get() {
        return syncerProvider.get();
    }
}

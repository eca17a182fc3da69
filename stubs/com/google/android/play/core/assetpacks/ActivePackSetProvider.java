// Stands in for a Play Asset Delivery class: the provider of the set of active asset packs (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

final class ActivePackSetProvider implements Provider<ActivePackSet> {
    private final Provider<Context> contextProvider;
    private final Provider<AssetPackService> serviceProvider;
    private final Provider<AssetPackSettings> settingsProvider;

    ActivePackSetProvider(Provider<Context> contextProvider, Provider<AssetPackService> serviceProvider, Provider<AssetPackSettings> settingsProvider) {
        this.contextProvider = contextProvider;
        this.serviceProvider = serviceProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public ActivePackSet get() {
        return new ActivePackSet(contextProvider.get(), serviceProvider.get(), settingsProvider.get());
    }
}

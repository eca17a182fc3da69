// Stands in for a Play Asset Delivery class: the provider of the asset pack service (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

final class ServiceProvider implements Provider<AssetPackService> {
    private final Provider<Context> contextProvider;
    private final Provider<AssetPackExtractor> extractorProvider;

    ServiceProvider(Provider<Context> contextProvider, Provider<AssetPackExtractor> extractorProvider) {
        this.contextProvider = contextProvider;
        this.extractorProvider = extractorProvider;
    }

    @Override
    public AssetPackService get() {
        return new AssetPackService(contextProvider.get(), extractorProvider.get());
    }
}

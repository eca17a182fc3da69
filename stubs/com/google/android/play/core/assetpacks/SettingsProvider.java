// Stands in for a Play Asset Delivery class: the provider of the asset pack settings (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

import java.util.concurrent.Executor;

final class SettingsProvider implements Provider<AssetPackSettings> {
    private final Provider<String> pathProvider;
    private final Provider<AssetPackManagerImpl> managerProvider;
    private final Provider<AssetPackExtractor> extractorProvider;
    private final Provider<Context> contextProvider;
    private final Provider<AssetPackStorage> storageProvider;
    private final Provider<Executor> executorProvider;

    SettingsProvider(Provider<String> pathProvider, Provider<AssetPackManagerImpl> managerProvider, Provider<AssetPackExtractor> extractorProvider, Provider<Context> contextProvider, Provider<AssetPackStorage> storageProvider, Provider<Executor> executorProvider) {
        this.pathProvider = pathProvider;
        this.managerProvider = managerProvider;
        this.extractorProvider = extractorProvider;
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public AssetPackSettings get() {
        return new AssetPackSettings(pathProvider.get(), managerProvider.get(), extractorProvider.get(), contextProvider.get(), storageProvider.get(), executorProvider.get());
    }
}

// Stands in for a Play Asset Delivery class: the asset pack settings (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.util.concurrent.Executor;

/** Built from its parts by SettingsProvider. */
final class AssetPackSettings {
    final String path;
    final AssetPackManagerImpl manager;
    final AssetPackExtractor extractor;
    final Context context;
    final AssetPackStorage storage;
    final Executor executor;

    AssetPackSettings(String path, AssetPackManagerImpl manager, AssetPackExtractor extractor, Context context, AssetPackStorage storage, Executor executor) {
        this.path = path;
        this.manager = manager;
        this.extractor = extractor;
        this.context = context;
        this.storage = storage;
        this.executor = executor;
    }
}

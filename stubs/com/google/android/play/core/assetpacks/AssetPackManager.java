// Stands in for a Play Asset Delivery class: the asset pack manager (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.common.CoreHelper;
import com.google.android.play.core.internal.Lazy;

import java.util.concurrent.Executor;

/** Built from its parts by AssetPackManagerProvider. */
final class AssetPackManager {
    final Context context;
    final AssetPackRemover remover;
    final AssetPackDownloader downloader;
    final Lazy<ActivePackSet> activePackSet;
    final AssetPackExtractor extractor;
    final AssetPackDataStore dataStore;
    final CoreHelper coreHelper;
    final Lazy<Executor> executor;
    final Lazy<Executor> backgroundExecutor;

    AssetPackManager(Context context, AssetPackRemover remover, AssetPackDownloader downloader, Lazy<ActivePackSet> activePackSet, AssetPackExtractor extractor, AssetPackDataStore dataStore, CoreHelper coreHelper, Lazy<Executor> executor, Lazy<Executor> backgroundExecutor) {
        this.context = context;
        this.remover = remover;
        this.downloader = downloader;
        this.activePackSet = activePackSet;
        this.extractor = extractor;
        this.dataStore = dataStore;
        this.coreHelper = coreHelper;
        this.executor = executor;
        this.backgroundExecutor = backgroundExecutor;
    }
}

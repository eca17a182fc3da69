// Stands in for a Play Asset Delivery class: the asset pack state handler (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import java.util.concurrent.Executor;

/** Built from its parts by PackStateHandlerProvider. */
final class PackStateHandler {
    final AssetPackStateManager stateManager;
    final ActivePackSet activePackSet;
    final AssetPackRemover remover;
    final Executor executor;
    final AssetPackExtractor extractor;

    PackStateHandler(AssetPackStateManager stateManager, ActivePackSet activePackSet, AssetPackRemover remover, Executor executor, AssetPackExtractor extractor) {
        this.stateManager = stateManager;
        this.activePackSet = activePackSet;
        this.remover = remover;
        this.executor = executor;
        this.extractor = extractor;
    }
}

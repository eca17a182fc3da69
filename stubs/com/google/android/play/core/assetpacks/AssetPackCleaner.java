// Stands in for a Play Asset Delivery class: the asset pack cleaner (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

/** Built from its parts by AssetPackCleanerProvider. */
final class AssetPackCleaner {
    final AssetPackStateManager stateManager;
    final ActivePackSet activePackSet;
    final AssetPackManagerImpl manager;
    final AssetPackExtractor extractor;

    AssetPackCleaner(AssetPackStateManager stateManager, ActivePackSet activePackSet, AssetPackManagerImpl manager, AssetPackExtractor extractor) {
        this.stateManager = stateManager;
        this.activePackSet = activePackSet;
        this.manager = manager;
        this.extractor = extractor;
    }
}

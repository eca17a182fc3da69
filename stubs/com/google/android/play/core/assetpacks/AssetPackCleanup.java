// Stands in for a Play Asset Delivery class: the asset pack cleanup (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

/** Built from its parts by AssetPackCleanupProvider. */
final class AssetPackCleanup {
    final AssetPackRemover remover;
    final AssetPackStateManager stateManager;
    final CleanerSet cleaners;

    AssetPackCleanup(AssetPackRemover remover, AssetPackStateManager stateManager, CleanerSet cleaners) {
        this.remover = remover;
        this.stateManager = stateManager;
        this.cleaners = cleaners;
    }
}

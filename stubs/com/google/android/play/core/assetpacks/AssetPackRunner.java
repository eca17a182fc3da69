// Stands in for a Play Asset Delivery class: the asset pack runner (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

/** Built from its parts by AssetPackRunnerProvider. */
final class AssetPackRunner {
    final AssetPackRemover remover;
    final ActivePackSet activePackSet;
    final AssetPackCleaner cleaner;
    final PackNames packNames;
    final PackLocations packLocations;
    final PackStateHandler stateHandler;
    final PackLocator locator;
    final AssetPackCleanup cleanup;

    AssetPackRunner(AssetPackRemover remover, ActivePackSet activePackSet, AssetPackCleaner cleaner, PackNames packNames, PackLocations packLocations, PackStateHandler stateHandler, PackLocator locator, AssetPackCleanup cleanup) {
        this.remover = remover;
        this.activePackSet = activePackSet;
        this.cleaner = cleaner;
        this.packNames = packNames;
        this.packLocations = packLocations;
        this.stateHandler = stateHandler;
        this.locator = locator;
        this.cleanup = cleanup;
    }
}

// Stands in for a Play Asset Delivery class: the asset pack locator (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

/** Built from its parts by PackLocatorProvider. */
final class PackLocator {
    final AssetPackStateManager stateManager;
    final ActivePackSet activePackSet;

    PackLocator(AssetPackStateManager stateManager, ActivePackSet activePackSet) {
        this.stateManager = stateManager;
        this.activePackSet = activePackSet;
    }
}

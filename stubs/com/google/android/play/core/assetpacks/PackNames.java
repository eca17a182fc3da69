// Stands in for a Play Asset Delivery class: the asset pack names (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

/** Built from its parts by PackNamesProvider. */
final class PackNames {
    final AssetPackStateManager stateManager;

    PackNames(AssetPackStateManager stateManager) {
        this.stateManager = stateManager;
    }
}

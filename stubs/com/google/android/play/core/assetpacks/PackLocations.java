// Stands in for a Play Asset Delivery class: the asset pack locations (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

/** Built from its parts by PackLocationsProvider. */
final class PackLocations {
    final AssetPackStateManager stateManager;

    PackLocations(AssetPackStateManager stateManager) {
        this.stateManager = stateManager;
    }
}

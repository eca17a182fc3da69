// Stands in for a Play Asset Delivery class: the asset pack remover (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import java.util.List;
import java.util.concurrent.Executor;

final class AssetPackRemover {
    final AssetPackStateManager stateManager;
    final ActivePackSet activePackSet;
    final AssetPackExtractor extractor;
    final Executor executor;

    AssetPackRemover(AssetPackStateManager stateManager, ActivePackSet activePackSet, AssetPackExtractor extractor, Executor executor) {
        this.stateManager = stateManager;
        this.activePackSet = activePackSet;
        this.extractor = extractor;
        this.executor = executor;
    }

    /** Removes the pack at that index among the packs on the device. */
    void removePack(int packIndex) {
        List<String> names = stateManager.packNames();
        if (packIndex >= 0 && packIndex < names.size()) {
            stateManager.removePack(names.get(packIndex));
        }
    }
}

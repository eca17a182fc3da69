// Stands in for a Play Asset Delivery class: the listener of a sync of the active asset packs (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.List;

final class SyncResultListeners {
    private SyncResultListeners() {
    }

    /** Removes from the device the packs that are no longer active. */
    static OnSuccessListener<List<String>> create(AssetPackStateManager stateManager) {
        return activePacks -> {
            for (String packName : stateManager.packNames()) {
                if (!activePacks.contains(packName)) {
                    stateManager.removePack(packName);
                }
            }
        };
    }
}

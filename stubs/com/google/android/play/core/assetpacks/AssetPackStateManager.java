// Stands in for a Play Asset Delivery class: the state of the asset packs on the device (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.util.List;

final class AssetPackStateManager {
    final Context context;
    final AssetPackStorage storage;

    AssetPackStateManager(Context context, AssetPackStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    List<String> packNames() {
        return storage.packNames();
    }

    void removePack(String packName) {
        storage.removePack(packName);
    }
}

// Stands in for a Play Asset Delivery class: the value class of the pack states (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import java.util.Map;

final class AssetPackStatesImpl extends AssetPackStates {
    private final long totalBytesToDownload;
    private final Map<String, AssetPackState> packStates;

    AssetPackStatesImpl(long totalBytesToDownload, Map<String, AssetPackState> packStates) {
        this.totalBytesToDownload = totalBytesToDownload;
        this.packStates = packStates;
    }

    @Override
    public Map<String, AssetPackState> packStates() {
        return packStates;
    }

    @Override
    public long totalBytes() {
        return totalBytesToDownload;
    }
}

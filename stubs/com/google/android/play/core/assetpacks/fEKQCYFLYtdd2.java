// Stands in for a Play Asset Delivery class (under the decompiler's name): the value class of the pack states
// (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import java.util.Map;

final class fEKQCYFLYtdd2 extends My4AnTS5wSfcsChjsXZvSwSXDpnG {
    private final long totalBytesToDownload;
    private final Map<String, AssetPackState> packStates;

    fEKQCYFLYtdd2(long totalBytesToDownload, Map<String, AssetPackState> packStates) {
        this.totalBytesToDownload = totalBytesToDownload;
        this.packStates = packStates;
    }

    @Override
    public Map<String, AssetPackState> JyTV5TufQkKo4aMeBJ3sAnQM() {
        return packStates;
    }

    @Override
    public long E6RBWLzNGOTyS97kIDKLF() {
        return totalBytesToDownload;
    }
}

// Stands in for a Play Asset Delivery class (under the decompiler's name): the extraction status of a pack's
// chunk, its index and the pack's chunk count (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

final class eRoX4hcYLQvCfY0SvVHHzH9Ept extends mnkha2ZbpEu {
    final int cSi58qLRXGwpZFTx589xO2XEu;
    final int rhdon5KUmHs2mI3X51Tek;

    eRoX4hcYLQvCfY0SvVHHzH9Ept(int chunkIndex, int chunkCount) {
        this.cSi58qLRXGwpZFTx589xO2XEu = chunkIndex;
        this.rhdon5KUmHs2mI3X51Tek = chunkCount;
    }
}

// Stands in for a Play Asset Delivery class: the extraction status of a pack's chunk, its index and the pack's chunk
// count (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

final class ChunkExtractionStatus extends ExtractionStatus {
    final int chunkIndex;
    final int chunkCount;

    ChunkExtractionStatus(int chunkIndex, int chunkCount) {
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
    }
}

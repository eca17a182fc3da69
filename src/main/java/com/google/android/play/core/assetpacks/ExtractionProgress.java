package com.google.android.play.core.assetpacks;

import java.util.HashMap;
import java.util.Map;

final class ExtractionProgress {

  private final Map<String, Double> progressByPack = new HashMap<>();

  final synchronized void reset(String packName) {
    this.progressByPack.put(packName, 0.0d);
  }

  final synchronized double get(String packName) {
    Double d = this.progressByPack.get(packName);
    // A pack with no stored progress reports 0.
    if (d == null) {
      return 0.0d;
    }
    return d.doubleValue();
  }

  // Stores and returns (chunkIndex + 1) / chunkCount for the pack.
  final synchronized double update(String packName, ExtractionStatus status) {
    // The cast throws for any other ExtractionStatus. chunkIndex counts from 0, so the last of 4
    // chunks gives (3 + 1) / 4 = 1.0.
    double current = ((ChunkExtractionStatus) status).chunkIndex + 1.0d;
    double total = ((ChunkExtractionStatus) status).chunkCount;
    current = current / total;
    progressByPack.put(packName, current);
    return current;
  }
}

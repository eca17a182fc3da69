package com.google.android.play.core.assetpacks;

import java.util.HashMap;
import java.util.Map;

final class RFTlcsyFz7s8cq83OQF {

  private final Map<String, Double> CfdVbGy7FySj7oAHk3Bgn = new HashMap<>();

  final synchronized void CfdVbGy7FySj7oAHk3Bgn(String packName) {
    this.CfdVbGy7FySj7oAHk3Bgn.put(packName, 0.0d);
  }

  final synchronized double PvuEnIfbbGi6bXO(String packName) {
    Double d = this.CfdVbGy7FySj7oAHk3Bgn.get(packName);
    if (d == null) {
      return 0.0d;
    }
    return d.doubleValue();
  }

  // Stores and returns (cSi58qLRXGwpZFTx589xO2XEu + 1) / rhdon5KUmHs2mI3X51Tek for the pack.
  final synchronized double kRGVZU50Mu6kifjOX(String packName, mnkha2ZbpEu statusWrapper) {
    double current;
    double total;
    current = ((eRoX4hcYLQvCfY0SvVHHzH9Ept) statusWrapper).cSi58qLRXGwpZFTx589xO2XEu + 1.0d;
    total = ((eRoX4hcYLQvCfY0SvVHHzH9Ept) statusWrapper).rhdon5KUmHs2mI3X51Tek;
    current = current / total;
    CfdVbGy7FySj7oAHk3Bgn.put(packName, current);
    return current;
  }
}

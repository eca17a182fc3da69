// Stands in for a Play Asset Delivery class: the set of asset pack cleaners (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

/** Built from its parts by CleanerSetProvider. */
final class CleanerSet {
    final ActivePackSet activePackSet;

    CleanerSet(ActivePackSet activePackSet) {
        this.activePackSet = activePackSet;
    }
}

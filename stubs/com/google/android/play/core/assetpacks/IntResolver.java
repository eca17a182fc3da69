// Stands in for a Play Asset Delivery class: the mapping of a pack's status as the service reports it (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

interface IntResolver {
    int apply(int value, String packName);
}

// Stands in for a Play Asset Delivery class: the extractor of asset packs, which the asset pack graph only hands on
// (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

final class AssetPackExtractor {
}

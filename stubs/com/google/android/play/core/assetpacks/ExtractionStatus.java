// Stands in for a Play Asset Delivery class: the status of a pack's extraction (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

abstract class ExtractionStatus {
}

// Stands in for a Play Asset Delivery class: the component that fills the extraction service's fields (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

interface AssetPackComponent {
    void inject(AssetPackExtractionService service);
}

// Stands in for a Play Asset Delivery class: the asset pack extraction service, with the fields its component fills
// (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

final class AssetPackExtractionService {
    Context context;
    AssetPackSyncer syncer;
    AssetPackStateManager stateManager;
}

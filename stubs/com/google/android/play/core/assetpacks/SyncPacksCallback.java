// Stands in for a Play Asset Delivery class: the callback of a sync of the packs (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.tasks.TaskCompletionSource;

final class SyncPacksCallback extends AssetPackCallback<AssetPackStates> {
    SyncPacksCallback(AssetPackService service, TaskCompletionSource<AssetPackStates> taskSource) {
        super(service, taskSource);
    }
}

// Stands in for a Play Asset Delivery class: the callback of notifyModuleCompleted (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.tasks.TaskCompletionSource;

final class NotifyModuleCompletedCallback extends AssetPackCallback<Void> {
    final int sessionId;
    final String packName;
    final int status;

    NotifyModuleCompletedCallback(AssetPackService service, TaskCompletionSource<Void> taskSource, int sessionId, String packName, int status) {
        super(service, taskSource);
        this.sessionId = sessionId;
        this.packName = packName;
        this.status = status;
    }
}

// Stands in for a Play Asset Delivery class: the callback of the Play Store's asset module service (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.os.Bundle;

import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.List;

/** Base of the callbacks; each subclass completes its own task, the base calls have nothing to do. */
public abstract class AssetPackCallback<T> {
    final AssetPackService service;
    final TaskCompletionSource<T> taskSource;

    AssetPackCallback(AssetPackService service, TaskCompletionSource<T> taskSource) {
        this.service = service;
        this.taskSource = taskSource;
    }

    public void onResult(List<Bundle> states) {
    }

    public void onKeepAlive(Bundle bundle, Bundle extras) {
    }
}

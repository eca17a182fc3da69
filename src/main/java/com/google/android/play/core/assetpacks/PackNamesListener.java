/*
 * Callback that completes a task with pack names: it runs the base class's onResult first, then
 * converts the result bundles with AssetPackService.getNames and sets that list as the task
 * result.
 */
package com.google.android.play.core.assetpacks;

import android.os.Bundle;

import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.List;

final class PackNamesListener extends AssetPackCallback<List<String>> {
    final AssetPackService service;

    PackNamesListener(AssetPackService assetPackService, TaskCompletionSource<List<String>> taskCompletionSource) {
        super(assetPackService, taskCompletionSource);
        this.service = assetPackService;
    }

    @Override
    public final void onResult(List<Bundle> list) {
        super.onResult(list);
        List<String> names = AssetPackService.getNames(this.service, list);
        this.taskSource.setResult(names);
    }
}

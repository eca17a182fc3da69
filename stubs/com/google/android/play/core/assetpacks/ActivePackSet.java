// Stands in for a Play Asset Delivery class: the set of asset packs that the Play Store holds active for the app
// (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

final class ActivePackSet {
    final Context context;
    final AssetPackService service;
    final AssetPackSettings settings;

    ActivePackSet(Context context, AssetPackService service, AssetPackSettings settings) {
        this.context = context;
        this.service = service;
        this.settings = settings;
    }

    /** Which of the packs the Play Store holds active; fails when its service is not bound. */
    Task<List<String>> listPacks(List<String> packNames) {
        TaskCompletionSource<List<String>> task = new TaskCompletionSource<>();
        if (service.serviceConnection == null) {
            task.setException(new IllegalStateException("The Play Store's asset module service is not bound"));
            return task.getTask();
        }
        Bundle packs = AssetPackService.createOptionsBundle();
        packs.putStringArrayList("pack_names", new ArrayList<>(packNames));
        try {
            service.serviceConnection.getService().getSessionStates(service.packageName, packs, new PackNamesListener(service, task));
        } catch (RemoteException e) {
            task.setException(e);
        }
        return task.getTask();
    }
}

package com.google.android.play.core.assetpacks;

import android.os.RemoteException;

import com.google.android.play.core.internal.RemoteTask;
import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.Map;

final class SyncPacksTask extends RemoteTask {

  final Map installedPacks;

  final TaskCompletionSource taskSource;

  final AssetPackService assetPackService;

  SyncPacksTask(AssetPackService assetPackService,
                TaskCompletionSource taskCompletionSource,
                Map installedPacks, TaskCompletionSource taskSource) {
    super(taskCompletionSource);
    this.assetPackService = assetPackService;
    this.installedPacks = installedPacks;
    this.taskSource = taskSource;
  }

  @Override
  protected final void execute() {
    try {
      // The installed packs go to the service as a bundle; the callback gets taskSource.
      this.assetPackService.serviceConnection.getService().getSessionStates(
              this.assetPackService.packageName,
              AssetPackService.createInstalledPacksBundle(this.installedPacks),
              new SyncPacksCallback(this.assetPackService, this.taskSource));
    } catch (RemoteException e) {
      AssetPackService.logger.error(e, "syncPacks");
      // A remote failure fails taskSource; nothing is thrown out of execute.
      this.taskSource.setException(new RuntimeException(e));
    }
  }
}

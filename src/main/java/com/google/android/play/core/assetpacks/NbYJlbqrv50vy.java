package com.google.android.play.core.assetpacks;

import android.os.RemoteException;

import com.google.android.play.core.internal.RemoteTask;
import com.google.android.play.core.internal.AssetModuleService;
import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.Map;

final class NbYJlbqrv50vy extends RemoteTask {

  final Map cSi58qLRXGwpZFTx589xO2XEu;

  final TaskCompletionSource rhdon5KUmHs2mI3X51Tek;

  final AssetPackService AkN76O425tg;

  NbYJlbqrv50vy(AssetPackService assetPackService,
                TaskCompletionSource taskCompletionSource,
                Map map, TaskCompletionSource taskCompletionSource2) {
    super(taskCompletionSource);
    this.AkN76O425tg = assetPackService;
    this.cSi58qLRXGwpZFTx589xO2XEu = map;
    this.rhdon5KUmHs2mI3X51Tek = taskCompletionSource2;
  }

  @Override
  protected final void execute() {
    try {
      ((AssetModuleService) this.AkN76O425tg.serviceConnection.getService()).getSessionStates(
              this.AkN76O425tg.packageName,
              AssetPackService.createInstalledPacksBundle(this.cSi58qLRXGwpZFTx589xO2XEu),
              new Muwh0QStbxtEinYeCC4ez5VS(this.AkN76O425tg, this.rhdon5KUmHs2mI3X51Tek));
    } catch (RemoteException e) {
      AssetPackService.logger.error(e, "syncPacks");
      this.rhdon5KUmHs2mI3X51Tek.setException(new RuntimeException(e));
    }
  }
}

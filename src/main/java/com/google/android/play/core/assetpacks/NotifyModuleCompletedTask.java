/*
 * Remote task that tells the asset module service that a pack in a session has completed. When
 * execute() runs, it takes the bound service from the AssetPackService connection and sends the
 * package name, a session bundle and an options bundle. Replies go to a
 * NotifyModuleCompletedCallback that carries the second completion source, the session id, the
 * pack name and the status.
 */
package com.google.android.play.core.assetpacks;

import android.os.RemoteException;

import com.google.android.play.core.internal.AssetModuleService;
import com.google.android.play.core.internal.RemoteTask;
import com.google.android.play.core.tasks.TaskCompletionSource;

final class NotifyModuleCompletedTask extends RemoteTask {
   final AssetPackService assetPackService;
   final int sessionId;
   final String packName;
   final TaskCompletionSource callback;
   final int status;

   NotifyModuleCompletedTask(AssetPackService assetPackService, TaskCompletionSource completionSource, int sessionId, String packName, TaskCompletionSource callback, int status) {
      super(completionSource);
      this.assetPackService = assetPackService;
      this.sessionId = sessionId;
      this.packName = packName;
      this.callback = callback;
      this.status = status;
   }

   @Override
   protected final void execute() {
      // The service object is cast to AssetModuleService. The session bundle is built from
      // sessionId and packName, and the callback gets the same pair plus status.
      try {
         ((AssetModuleService)this.assetPackService.serviceConnection.getService()).notifyModuleCompleted(this.assetPackService.packageName, AssetPackService.createSessionBundle(this.sessionId, this.packName), AssetPackService.createOptionsBundle(), new NotifyModuleCompletedCallback(this.assetPackService, this.callback, this.sessionId, this.packName, this.status));
      } catch (RemoteException e) {
         // A RemoteException is logged here and not rethrown from execute().
         AssetPackService.logger.error(e, "notifyModuleCompleted");
      }

   }
}

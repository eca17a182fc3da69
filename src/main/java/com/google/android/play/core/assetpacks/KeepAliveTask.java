/*
 * Handles the keep-alive reply from the asset pack service. It clears the service's keepingAlive
 * flag and asks for another keep-alive when the reply requests one.
 */
package com.google.android.play.core.assetpacks;

import android.os.Bundle;

import com.google.android.play.core.tasks.TaskCompletionSource;

final class KeepAliveTask extends AssetPackCallback<Void> {
   final AssetPackService assetPackService;

   KeepAliveTask(AssetPackService assetPackService, TaskCompletionSource completionSource) {
      super(assetPackService, completionSource);
      this.assetPackService = assetPackService;
   }

   @Override
   public final void onKeepAlive(Bundle bundle, Bundle extras) {
      super.onKeepAlive(bundle, extras);
      // The atomic swap from true to false both clears the flag and reports whether it was set; a
      // false result only logs a warning.
      if (!this.assetPackService.keepingAlive.compareAndSet(true, false)) {
         AssetPackService.logger.warn("Expected keepingAlive to be true, but was false.");
      }

      // The service asks to be kept alive again.
      if (bundle.getBoolean("keep_alive")) {
         // A missing keep_alive key reads as false, so the chain of requests ends.
         this.assetPackService.keepAlive();
      }

   }
}

package com.google.android.play.core.assetpacks;

import android.os.RemoteException;

import com.google.android.play.core.internal.RemoteTask;
import com.google.android.play.core.tasks.TaskCompletionSource;

final class GetChunkFileDescriptorTask extends RemoteTask {

  final TaskCompletionSource taskSource;

  final int chunkNumber;

  final AssetPackService assetPackService;

  final String packName;

  final String sliceId;

  final int sessionId;

  GetChunkFileDescriptorTask(AssetPackService assetPackService,
      TaskCompletionSource taskCompletionSource, int sessionId, String packName, String sliceId, int chunkNumber,
      TaskCompletionSource taskSource) {
    // The parent gets taskCompletionSource; the chunk's result or failure goes to taskSource.
    super(taskCompletionSource);
    this.assetPackService = assetPackService;
    this.sessionId = sessionId;
    this.packName = packName;
    this.sliceId = sliceId;
    this.chunkNumber = chunkNumber;
    this.taskSource = taskSource;
  }

  @Override
  protected final void execute() {
    try {
      // The callback gets taskSource and completes it from the service's reply.
      this.assetPackService.serviceConnection.getService()
          .getChunkFileDescriptor(this.assetPackService.packageName,
              AssetPackService.createChunkBundle(this.sessionId,
                  this.packName, this.sliceId, this.chunkNumber),
              AssetPackService.createOptionsBundle(),
              new GetChunkFileDescriptorCallback(this.assetPackService,
                  this.taskSource));
    } catch (RemoteException e) {
      AssetPackService.logger.error(
          "getChunkFileDescriptor(%s, %s, %d, session=%d)", this.packName,
          this.sliceId, Integer.valueOf(this.chunkNumber),
          Integer.valueOf(this.sessionId));
      // A binder failure fails the caller's task, wrapped in a RuntimeException, instead of
      // leaving execute.
      this.taskSource.setException(new RuntimeException(e));
    }
  }
}

package com.google.android.play.core.assetpacks;

import android.os.RemoteException;

import com.google.android.play.core.internal.RemoteTask;
import com.google.android.play.core.internal.AssetModuleService;
import com.google.android.play.core.tasks.TaskCompletionSource;

final class PgkswNtTgdB extends RemoteTask {

  final TaskCompletionSource JKo3yWz4RgXjcGJvuEePg1c8EkPo9;

  final int BNMSD3FfHdBu4sa;

  final AssetPackService BHt0YFqoXhdRfcpuMFruPivIT27K;

  final String rhdon5KUmHs2mI3X51Tek;

  final String AkN76O425tg;

  final int cSi58qLRXGwpZFTx589xO2XEu;

  PgkswNtTgdB(AssetPackService assetPackService,
      TaskCompletionSource taskCompletionSource, int i, String str, String str2, int i2,
      TaskCompletionSource taskCompletionSource2) {
    super(taskCompletionSource);
    this.BHt0YFqoXhdRfcpuMFruPivIT27K = assetPackService;
    this.cSi58qLRXGwpZFTx589xO2XEu = i;
    this.rhdon5KUmHs2mI3X51Tek = str;
    this.AkN76O425tg = str2;
    this.BNMSD3FfHdBu4sa = i2;
    this.JKo3yWz4RgXjcGJvuEePg1c8EkPo9 = taskCompletionSource2;
  }

  @Override
  protected final void execute() {
    try {
      ((AssetModuleService) this.BHt0YFqoXhdRfcpuMFruPivIT27K.serviceConnection.getService())
          .getChunkFileDescriptor(this.BHt0YFqoXhdRfcpuMFruPivIT27K.packageName,
              AssetPackService.createChunkBundle(this.cSi58qLRXGwpZFTx589xO2XEu,
                  this.rhdon5KUmHs2mI3X51Tek, this.AkN76O425tg, this.BNMSD3FfHdBu4sa),
              AssetPackService.createOptionsBundle(),
              new zyFekhvD6cDRKHgqgq0ItvTbNc3c(this.BHt0YFqoXhdRfcpuMFruPivIT27K,
                  this.JKo3yWz4RgXjcGJvuEePg1c8EkPo9));
    } catch (RemoteException e) {
      AssetPackService.logger.error(
          "getChunkFileDescriptor(%s, %s, %d, session=%d)", this.rhdon5KUmHs2mI3X51Tek,
          this.AkN76O425tg, Integer.valueOf(this.BNMSD3FfHdBu4sa),
          Integer.valueOf(this.cSi58qLRXGwpZFTx589xO2XEu));
      this.JKo3yWz4RgXjcGJvuEePg1c8EkPo9.setException(new RuntimeException(e));
    }
  }
}

package com.google.android.play.core.assetpacks;

import android.os.RemoteException;

import com.google.android.play.core.internal.YbDhXluMuKuXdw4qykyw;
import com.google.android.play.core.internal.x9mfwmRUm5jN;
import com.google.android.play.core.tasks.hISi8QhGrcJzldHETO4t9EQ7WD1;

final class PgkswNtTgdB extends YbDhXluMuKuXdw4qykyw {

  final hISi8QhGrcJzldHETO4t9EQ7WD1 JKo3yWz4RgXjcGJvuEePg1c8EkPo9;

  final int BNMSD3FfHdBu4sa;

  final WEbPI9r58cKd7q4sE0lhqRFPb BHt0YFqoXhdRfcpuMFruPivIT27K;

  final String rhdon5KUmHs2mI3X51Tek;

  final String AkN76O425tg;

  final int cSi58qLRXGwpZFTx589xO2XEu;

  PgkswNtTgdB(WEbPI9r58cKd7q4sE0lhqRFPb assetPackService,
      hISi8QhGrcJzldHETO4t9EQ7WD1 taskCompletionSource, int i, String str, String str2, int i2,
      hISi8QhGrcJzldHETO4t9EQ7WD1 taskCompletionSource2) {
    super(taskCompletionSource);
    this.BHt0YFqoXhdRfcpuMFruPivIT27K = assetPackService;
    this.cSi58qLRXGwpZFTx589xO2XEu = i;
    this.rhdon5KUmHs2mI3X51Tek = str;
    this.AkN76O425tg = str2;
    this.BNMSD3FfHdBu4sa = i2;
    this.JKo3yWz4RgXjcGJvuEePg1c8EkPo9 = taskCompletionSource2;
  }

  @Override
  protected final void CfdVbGy7FySj7oAHk3Bgn() {
    try {
      ((x9mfwmRUm5jN) this.BHt0YFqoXhdRfcpuMFruPivIT27K.kRGVZU50Mu6kifjOX.kRGVZU50Mu6kifjOX())
          .d6yqBTGDDSvhZ0nZl(this.BHt0YFqoXhdRfcpuMFruPivIT27K.CfdVbGy7FySj7oAHk3Bgn,
              WEbPI9r58cKd7q4sE0lhqRFPb.access$200(this.cSi58qLRXGwpZFTx589xO2XEu,
                  this.rhdon5KUmHs2mI3X51Tek, this.AkN76O425tg, this.BNMSD3FfHdBu4sa),
              WEbPI9r58cKd7q4sE0lhqRFPb.BNMSD3FfHdBu4sa(),
              new zyFekhvD6cDRKHgqgq0ItvTbNc3c(this.BHt0YFqoXhdRfcpuMFruPivIT27K,
                  this.JKo3yWz4RgXjcGJvuEePg1c8EkPo9));
    } catch (RemoteException e) {
      WEbPI9r58cKd7q4sE0lhqRFPb.E6RBWLzNGOTyS97kIDKLF.PvuEnIfbbGi6bXO(
          "getChunkFileDescriptor(%s, %s, %d, session=%d)", this.rhdon5KUmHs2mI3X51Tek,
          this.AkN76O425tg, Integer.valueOf(this.BNMSD3FfHdBu4sa),
          Integer.valueOf(this.cSi58qLRXGwpZFTx589xO2XEu));
      this.JKo3yWz4RgXjcGJvuEePg1c8EkPo9.He6wJEaQJRsdefbDy40(new RuntimeException(e));
    }
  }
}

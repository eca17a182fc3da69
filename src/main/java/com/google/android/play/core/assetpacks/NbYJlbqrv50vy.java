package com.google.android.play.core.assetpacks;

import android.os.RemoteException;

import com.google.android.play.core.internal.YbDhXluMuKuXdw4qykyw;
import com.google.android.play.core.internal.x9mfwmRUm5jN;
import com.google.android.play.core.tasks.hISi8QhGrcJzldHETO4t9EQ7WD1;

import java.util.Map;

final class NbYJlbqrv50vy extends YbDhXluMuKuXdw4qykyw {

  final Map cSi58qLRXGwpZFTx589xO2XEu;

  final hISi8QhGrcJzldHETO4t9EQ7WD1 rhdon5KUmHs2mI3X51Tek;

  final WEbPI9r58cKd7q4sE0lhqRFPb AkN76O425tg;

  NbYJlbqrv50vy(WEbPI9r58cKd7q4sE0lhqRFPb assetPackService,
                hISi8QhGrcJzldHETO4t9EQ7WD1 taskCompletionSource,
                Map map, hISi8QhGrcJzldHETO4t9EQ7WD1 taskCompletionSource2) {
    super(taskCompletionSource);
    this.AkN76O425tg = assetPackService;
    this.cSi58qLRXGwpZFTx589xO2XEu = map;
    this.rhdon5KUmHs2mI3X51Tek = taskCompletionSource2;
  }

  @Override
  protected final void CfdVbGy7FySj7oAHk3Bgn() {
    try {
      ((x9mfwmRUm5jN) this.AkN76O425tg.kRGVZU50Mu6kifjOX.kRGVZU50Mu6kifjOX()).HARJC1TOFEJEucOh2XLsRU1ojXx(
              this.AkN76O425tg.CfdVbGy7FySj7oAHk3Bgn,
              WEbPI9r58cKd7q4sE0lhqRFPb.access$800(this.cSi58qLRXGwpZFTx589xO2XEu),
              new Muwh0QStbxtEinYeCC4ez5VS(this.AkN76O425tg, this.rhdon5KUmHs2mI3X51Tek));
    } catch (RemoteException e) {
      WEbPI9r58cKd7q4sE0lhqRFPb.E6RBWLzNGOTyS97kIDKLF.kRGVZU50Mu6kifjOX(e, "syncPacks");
      this.rhdon5KUmHs2mI3X51Tek.He6wJEaQJRsdefbDy40(new RuntimeException(e));
    }
  }
}

package com.google.android.play.core.assetpacks;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class My4AnTS5wSfcsChjsXZvSwSXDpnG {

  public abstract Map<String, AssetPackState> JyTV5TufQkKo4aMeBJ3sAnQM();

  public abstract long E6RBWLzNGOTyS97kIDKLF();

  public static My4AnTS5wSfcsChjsXZvSwSXDpnG CfdVbGy7FySj7oAHk3Bgn(long totalBytesToDownload,
      Map<String, AssetPackState> packStates) {
    return new fEKQCYFLYtdd2(totalBytesToDownload, packStates);
  }

  public static My4AnTS5wSfcsChjsXZvSwSXDpnG PvuEnIfbbGi6bXO(Bundle bundle,
      RFTlcsyFz7s8cq83OQF assetPackExtractor) {
    return kRGVZU50Mu6kifjOX(bundle, assetPackExtractor, new ArrayList<>());
  }

  public static My4AnTS5wSfcsChjsXZvSwSXDpnG kRGVZU50Mu6kifjOX(Bundle bundle,
      RFTlcsyFz7s8cq83OQF assetPackExtractor, List<String> pendingPacks) {
    return He6wJEaQJRsdefbDy40(bundle, assetPackExtractor, pendingPacks,
        PassthroughIntResolver.INSTANCE);
  }

  private static My4AnTS5wSfcsChjsXZvSwSXDpnG He6wJEaQJRsdefbDy40(Bundle bundle,
                                                RFTlcsyFz7s8cq83OQF extractor,
                                                List<String> pendingPacks, IntResolver intResolver) {
    List<String> packNames = bundle.getStringArrayList("pack_names");
    Map<String, AssetPackState> packStates = new HashMap<>();
    int packNamesSize = packNames.size();
    for (int packNameIndex = 0; packNameIndex < packNamesSize; packNameIndex++) {
      String packName = packNames.get(packNameIndex);
      packStates.put(packName,
              AssetPackState.He6wJEaQJRsdefbDy40(bundle, packName, extractor, intResolver));
    }
    // Packs passed in separately get a fixed state with status 4 and no progress.
    Iterator packNamesIterator = pendingPacks.iterator();
    while (packNamesIterator.hasNext()) {
      String packName = (String)packNamesIterator.next();
      packStates.put(packName,
              AssetPackState.PvuEnIfbbGi6bXO(packName, 4, 0, 0, 0, 0.0, 1));
    }
    return CfdVbGy7FySj7oAHk3Bgn(
            bundle.getLong("total_bytes_to_download"), packStates);
  }
}

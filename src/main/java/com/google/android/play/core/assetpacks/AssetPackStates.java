package com.google.android.play.core.assetpacks;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AssetPackStates {

  public abstract Map<String, AssetPackState> packStates();

  public abstract long totalBytes();

  public static AssetPackStates create(long totalBytesToDownload,
      Map<String, AssetPackState> packStates) {
    return new AssetPackStatesImpl(totalBytesToDownload, packStates);
  }

  public static AssetPackStates fromBundle(Bundle bundle,
      ExtractionProgress progress) {
    // No pending packs: only the states the bundle holds.
    return fromBundle(bundle, progress, new ArrayList<>());
  }

  public static AssetPackStates fromBundle(Bundle bundle,
      ExtractionProgress progress, List<String> pendingPacks) {
    return fromBundle(bundle, progress, pendingPacks,
        PassthroughIntResolver.INSTANCE);
  }

  private static AssetPackStates fromBundle(Bundle bundle,
                                                ExtractionProgress progress,
                                                List<String> pendingPacks, IntResolver intResolver) {
    // A missing pack_names list throws at size(); an empty one leaves only the pending packs.
    List<String> packNames = bundle.getStringArrayList("pack_names");
    Map<String, AssetPackState> packStates = new HashMap<>();
    int packNamesSize = packNames.size();
    for (int packNameIndex = 0; packNameIndex < packNamesSize; packNameIndex++) {
      String packName = packNames.get(packNameIndex);
      packStates.put(packName,
              AssetPackState.fromBundle(bundle, packName, progress, intResolver));
    }
    // Packs passed in separately get a fixed state with status 4 and no progress.
    Iterator<String> packNamesIterator = pendingPacks.iterator();
    // Pending packs are put last, so they replace a bundle state of the same name.
    while (packNamesIterator.hasNext()) {
      String packName = packNamesIterator.next();
      packStates.put(packName,
              AssetPackState.create(packName, 4, 0, 0, 0, 0.0, 1));
    }
    // The total is 0 when the bundle has no total_bytes_to_download.
    return create(
            bundle.getLong("total_bytes_to_download"), packStates);
  }
}

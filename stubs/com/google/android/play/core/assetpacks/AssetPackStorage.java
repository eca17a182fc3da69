// Stands in for a Play Asset Delivery class: the storage of the asset packs on the device (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** One folder per pack under the app's asset pack folder. */
final class AssetPackStorage {
    private final File root;

    AssetPackStorage(Context context) {
        this.root = new File(AssetPackContext.of(context));
    }

    List<String> packNames() {
        List<String> names = new ArrayList<>();
        File[] packs = root.listFiles(File::isDirectory);
        if (packs != null) {
            for (File pack : packs) {
                names.add(pack.getName());
            }
        }
        return names;
    }

    void removePack(String packName) {
        delete(new File(root, packName));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

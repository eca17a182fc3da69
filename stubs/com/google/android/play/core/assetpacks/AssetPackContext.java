// Stands in for a Play Asset Delivery class: the module that holds the app's context (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;

final class AssetPackContext {
    final Context context;

    AssetPackContext(Context context) {
        this.context = context;
    }

    /** The folder that holds the app's asset packs. */
    static String of(Context context) {
        return new File(context.getFilesDir(), "assetpacks").getPath();
    }
}

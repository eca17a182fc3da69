// Stands in for Play Core 1.x's split install info (Play Core 1.x is not served).
package com.google.android.play.core.splitinstall;

import android.content.Context;

/** The splits installed with the app. */
public final class SplitInstallInfo {
    final String[] splitNames;

    SplitInstallInfo(Context context) {
        this.splitNames = context.getApplicationInfo().splitNames;
    }
}

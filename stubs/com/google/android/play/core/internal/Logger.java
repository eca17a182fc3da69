// Stands in for Play Core 1.x's internal logger (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.internal;

import android.util.Log;

public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void error(String message, Object... args) {
        Log.e(tag, String.format(message, args));
    }

    public void error(Throwable throwable, String message, Object... args) {
        Log.e(tag, String.format(message, args), throwable);
    }

    public void warn(String message, Object... args) {
        Log.w(tag, String.format(message, args));
    }
}

// Stands in for Play Core 1.x's common helper that asset-pack managers are built with (Play Core 1.x is not served).
package com.google.android.play.core.common;

public final class CoreHelper {
}

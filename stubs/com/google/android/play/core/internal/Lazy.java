// Stands in for Play Core 1.x's internal lazy value (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.internal;

public interface Lazy<T> {
    T get();
}

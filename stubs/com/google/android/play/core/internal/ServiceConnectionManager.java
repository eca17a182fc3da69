// Stands in for Play Core 1.x's connection to a Play Store service (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.internal;

import android.os.IInterface;

/** Holds the service that was bound. */
public final class ServiceConnectionManager<T extends IInterface> {
    private final T service;

    public ServiceConnectionManager(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}

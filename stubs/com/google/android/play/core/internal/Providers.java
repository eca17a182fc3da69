// Stands in for Play Core 1.x's internal caching provider (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.internal;

/** Asks its provider once and hands the same object to every later call. */
public final class Providers<T> implements Provider<T>, Lazy<T> {
    private Provider<T> provider;
    private volatile T instance;

    private Providers(Provider<T> provider) {
        this.provider = provider;
    }

    public static <T> Providers<T> of(Provider<T> provider) {
        return new Providers<>(provider);
    }

    @Override
    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = provider.get();
                    provider = null;
                }
            }
        }
        return instance;
    }
}

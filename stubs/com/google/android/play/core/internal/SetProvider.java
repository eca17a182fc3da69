// Stands in for Play Core 1.x's internal delegating provider (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.internal;

/** A provider whose source is registered after it is handed out, so that two objects can depend on each other. */
public final class SetProvider<T> implements Provider<T> {
    private Provider<T> delegate;

    public static <T> void register(Provider<T> setProvider, Provider<T> delegate) {
        ((SetProvider<T>) setProvider).delegate = delegate;
    }

    @Override
    public T get() {
        if (delegate == null) {
            throw new IllegalStateException("No provider registered yet");
        }
        return delegate.get();
    }
}

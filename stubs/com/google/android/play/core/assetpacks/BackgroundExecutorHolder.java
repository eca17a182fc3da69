// Stands in for a Play Asset Delivery class: the provider of the background executor of asset pack work (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class BackgroundExecutorHolder implements Provider<Executor> {
    static final BackgroundExecutorHolder INSTANCE = new BackgroundExecutorHolder();
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public Executor get() {
        return EXECUTOR;
    }
}

// Stands in for a Play Asset Delivery class: the provider of the executor of asset pack work (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class ExecutorHolder implements Provider<Executor> {
    static final ExecutorHolder INSTANCE = new ExecutorHolder();
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public Executor get() {
        return EXECUTOR;
    }
}

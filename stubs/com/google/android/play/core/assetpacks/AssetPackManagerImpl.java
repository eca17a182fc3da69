// Stands in for a Play Asset Delivery class: the asset pack manager that the syncer switches on and off (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.common.CoreTaskFactory;

import java.util.concurrent.Executor;

final class AssetPackManagerImpl {
    final Context context;
    final AssetPackRemover remover;
    final AssetPackRunner runner;
    final ActivePackSet activePackSet;
    final AssetPackExtractor extractor;
    final AssetPackSession session;
    final CoreTaskFactory taskFactory;
    final Executor executor;
    final Executor backgroundExecutor;
    private volatile boolean active;

    AssetPackManagerImpl(Context context, AssetPackRemover remover, AssetPackRunner runner, ActivePackSet activePackSet, AssetPackExtractor extractor, AssetPackSession session, CoreTaskFactory taskFactory, Executor executor, Executor backgroundExecutor) {
        this.context = context;
        this.remover = remover;
        this.runner = runner;
        this.activePackSet = activePackSet;
        this.extractor = extractor;
        this.session = session;
        this.taskFactory = taskFactory;
        this.executor = executor;
        this.backgroundExecutor = backgroundExecutor;
    }

    boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }
}

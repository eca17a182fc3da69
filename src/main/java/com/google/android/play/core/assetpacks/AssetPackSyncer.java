package com.google.android.play.core.assetpacks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.internal.Lazy;
import com.google.android.play.core.internal.Logger;
import com.google.android.play.core.splitinstall.SplitInstallInfo;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.Executor;

final class AssetPackSyncer {
    private static final Logger logger = new Logger("AssetPackManager");
    private final AssetPackStateManager stateManager;
    private final Lazy<ActivePackSet> activePacksProvider;
    private final AssetPackManagerImpl syncState;
    private final Lazy<Executor> executorProvider;

    AssetPackSyncer(AssetPackStateManager assetPackStateManager, Lazy<ActivePackSet> lazy, AssetPackManagerImpl assetPackManager, SplitInstallInfo splitInstallInfo, AssetPackRemover assetPackRemover, AssetPackExtractor assetPackExtractor, AssetPackSession assetPackSession, Lazy<Executor> lazy2) {
        new Handler(Looper.getMainLooper());
        this.stateManager = assetPackStateManager;
        this.activePacksProvider = lazy;
        this.syncState = assetPackManager;
        this.executorProvider = lazy2;
    }

    private final void syncActivePacks() {
        this.executorProvider.get().execute(() -> {
            Task listPacks = this.activePacksProvider.get().listPacks(this.stateManager.packNames());
            listPacks.addOnSuccessListener(this.executorProvider.get(), SyncResultListeners.create(this.stateManager));
            listPacks.addOnFailureListener(this.executorProvider.get(),
                    e -> logger.error(String.format("Could not sync active asset packs. %s", e)));
        });
    }

    final void setSyncActive(boolean z) {
        boolean isActive = this.syncState.isActive();
        this.syncState.setActive(z);
        // Only sync when switching from inactive to active
        if (z && !isActive) {
            syncActivePacks();
        }
    }
}

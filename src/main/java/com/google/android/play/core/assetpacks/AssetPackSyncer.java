/*
 * Starts a sync of active asset packs when the manager is switched from inactive to active.
 * setSyncActive records the new state on AssetPackManagerImpl and, only on that transition,
 * syncActivePacks posts work to the lazily supplied executor. That work asks ActivePackSet to list
 * the packs named by the state manager, passes a successful result to a listener built from the
 * state manager, and logs any failure.
 */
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
    private final AssetPackManagerImpl manager;
    private final Lazy<Executor> executorProvider;

    AssetPackSyncer(AssetPackStateManager assetPackStateManager, Lazy<ActivePackSet> activePackSet, AssetPackManagerImpl assetPackManager, SplitInstallInfo splitInstallInfo, AssetPackRemover assetPackRemover, AssetPackExtractor assetPackExtractor, AssetPackSession assetPackSession, Lazy<Executor> executor) {
        new Handler(Looper.getMainLooper());
        this.stateManager = assetPackStateManager;
        this.activePacksProvider = activePackSet;
        this.manager = assetPackManager;
        this.executorProvider = executor;
    }

    private final void syncActivePacks() {
        // The list request is issued from the executor rather than the calling thread, and its
        // success and failure listeners are dispatched on that executor too.
        this.executorProvider.get().execute(() -> {
            Task listPacks = this.activePacksProvider.get().listPacks(this.stateManager.packNames());
            listPacks.addOnSuccessListener(this.executorProvider.get(), SyncResultListeners.create(this.stateManager));
            listPacks.addOnFailureListener(this.executorProvider.get(),
                    e -> logger.error(String.format("Could not sync active asset packs. %s", e)));
        });
    }

    final void setSyncActive(boolean active) {
        // Reading the old state before setActive is what lets the check below see the transition:
        // calling with true twice starts one sync, and false never starts one.
        boolean wasActive = this.manager.isActive();
        this.manager.setActive(active);
        // Only sync when switching from inactive to active
        if (active && !wasActive) {
            syncActivePacks();
        }
    }
}

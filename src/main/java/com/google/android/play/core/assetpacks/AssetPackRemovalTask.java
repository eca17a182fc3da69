/*
 * Wraps one call to AssetPackRemover.removePack for the stored pack index as a Callable task; the
 * call always returns null.
 */
package com.google.android.play.core.assetpacks;

import java.util.concurrent.Callable;

final class AssetPackRemovalTask implements Callable {
    private final int packIndex;
    private final AssetPackRemover target;

    AssetPackRemovalTask(AssetPackRemover assetPackRemover, int packIndex) {
        this.target = assetPackRemover;
        this.packIndex = packIndex;
    }

    @Override
    public final Object call() {
        this.target.removePack(this.packIndex);
        return null;
    }
}

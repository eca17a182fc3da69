package com.google.android.play.core.assetpacks;

final class AssetPackRemovalTask implements Callable {
    private final int packIndex;
    private final AssetPackRemover target;

    AssetPackRemovalTask(AssetPackRemover assetPackRemover, int i) {
        this.target = assetPackRemover;
        this.packIndex = i;
    }

    @Override
    public final Object get() {
        this.target.removePack(this.packIndex);
        return null;
    }
}

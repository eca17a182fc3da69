/*
 * IntResolver singleton whose apply returns the given value unchanged and ignores the pack name.
 */
package com.google.android.play.core.assetpacks;

final class PassthroughIntResolver implements IntResolver {
    static final IntResolver INSTANCE = new PassthroughIntResolver();

    private PassthroughIntResolver() {
    }

    @Override
    public final int apply(int value, String packName) {
        return value;
    }
}

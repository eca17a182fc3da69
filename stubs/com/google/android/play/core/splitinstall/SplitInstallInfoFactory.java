// Stands in for Play Core 1.x's provider of the split install info (Play Core 1.x is not served).
package com.google.android.play.core.splitinstall;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

public final class SplitInstallInfoFactory implements Provider<SplitInstallInfo> {
    private final Provider<Context> contextProvider;

    private SplitInstallInfoFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SplitInstallInfoFactory create(Provider<Context> contextProvider) {
        return new SplitInstallInfoFactory(contextProvider);
    }

    @Override
    public SplitInstallInfo get() {
        return new SplitInstallInfo(contextProvider.get());
    }
}

// Stands in for a Play Asset Delivery class: the provider of the set of asset pack cleaners (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class CleanerSetProvider implements Provider<CleanerSet> {
    private final Provider<ActivePackSet> activePackSetProvider;

    CleanerSetProvider(Provider<ActivePackSet> activePackSetProvider) {
        this.activePackSetProvider = activePackSetProvider;
    }

    @Override
    public CleanerSet get() {
        return new CleanerSet(activePackSetProvider.get());
    }
}

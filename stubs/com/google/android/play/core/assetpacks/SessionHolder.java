// Stands in for a Play Asset Delivery class: the provider of the asset pack session (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class SessionHolder implements Provider<AssetPackSession> {
    static final SessionHolder INSTANCE = new SessionHolder();

    @Override
    public AssetPackSession get() {
        return new AssetPackSession();
    }
}

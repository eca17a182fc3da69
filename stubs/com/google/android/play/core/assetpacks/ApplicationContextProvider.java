// Stands in for a Play Asset Delivery class: the provider of the application context (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

final class ApplicationContextProvider implements Provider<Context> {
    private final AssetPackContext module;

    ApplicationContextProvider(AssetPackContext module) {
        this.module = module;
    }

    static Context create(AssetPackContext module) {
        return module.context;
    }

    @Override
    public Context get() {
        return create(module);
    }
}

/*
 * Provider that builds a new AssetPackStorage from the context returned by the wrapped context
 * provider each time get is called.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

public final class AssetPackStorageProvider implements Provider {
    private final Provider<Context> contextProvider;

    public AssetPackStorageProvider(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    @Override
    public final Object get() {
        return new AssetPackStorage(this.contextProvider.get());
    }
}

/*
 * Supplies an AssetPackContext made with AssetPackContext.of from the injected Context, resolved
 * anew on each get() call.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.internal.Provider;

public final class AssetPackPathsProvider implements Provider {
   private final Provider<Context> contextProvider;

   public AssetPackPathsProvider(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }

   @Override
   public final Object get() {
      // The Context is fetched at call time, not when the provider is constructed.
      return AssetPackContext.of(this.contextProvider.get());
   }
}

/*
 * Builds an AssetPackCleanup on each get() call, from the current values of three injected
 * providers: the pack remover, the state manager and the cleaner set.
 */
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

public final class AssetPackCleanupProvider implements Provider {
   private final Provider<AssetPackRemover> removerProvider;
   private final Provider<AssetPackStateManager> stateManagerProvider;
   private final Provider<CleanerSet> cleanerSetProvider;

   public AssetPackCleanupProvider(Provider<AssetPackRemover> removerProvider, Provider<AssetPackStateManager> stateManagerProvider, Provider<CleanerSet> cleanerSetProvider) {
      this.removerProvider = removerProvider;
      this.stateManagerProvider = stateManagerProvider;
      this.cleanerSetProvider = cleanerSetProvider;
   }

   @Override
   public final Object get() {
      // Each call constructs a fresh object, resolving all three providers at that moment in
      // constructor order.
      return new AssetPackCleanup(this.removerProvider.get(), this.stateManagerProvider.get(), this.cleanerSetProvider.get());
   }
}

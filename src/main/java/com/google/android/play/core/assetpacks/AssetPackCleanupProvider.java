package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

public final class AssetPackCleanupProvider implements Provider {
   private final Provider<AssetPackRemover> storageProvider;
   private final Provider<AssetPackStateManager> verifierProvider;
   private final Provider<CleanerSet> cleanerProvider;

   public AssetPackCleanupProvider(Provider<AssetPackRemover> storageProvider, Provider<AssetPackStateManager> verifierProvider, Provider<CleanerSet> cleanerProvider) {
      this.storageProvider = storageProvider;
      this.verifierProvider = verifierProvider;
      this.cleanerProvider = cleanerProvider;
   }

   @Override
   public final Object get() {
      AssetPackRemover assetPackRemove = (AssetPackRemover)this.storageProvider.get();
      AssetPackStateManager assetPackStateManage = (AssetPackStateManager)this.verifierProvider.get();
      CleanerSet assetPackCleaner = (CleanerSet)this.cleanerProvider.get();
      return new AssetPackCleanup(assetPackRemove, assetPackStateManage, assetPackCleaner);
   }
}

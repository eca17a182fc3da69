package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.common.CoreHelper;
import com.google.android.play.core.internal.Lazy;
import com.google.android.play.core.internal.Provider;
import com.google.android.play.core.internal.Providers;

import java.util.concurrent.Executor;

public final class AssetPackManagerProvider implements Provider {
   private final Provider<Context> contextProvider;
   private final Provider<AssetPackRemover> storageProvider;
   private final Provider<AssetPackDownloader> downloaderProvider;
   private final Provider<ActivePackSet> settingsProvider;
   private final Provider<AssetPackExtractor> sessionProvider;
   private final Provider<AssetPackDataStore> dataProvider;
   private final Provider<CoreHelper> clockProvider;
   private final Provider<Executor> blockingExecutorProvider;
   private final Provider<Executor> backgroundExecutorProvider;

   public AssetPackManagerProvider(Provider<Context> contextProvider, Provider<AssetPackRemover> storageProvider, Provider<AssetPackDownloader> downloaderProvider, Provider<ActivePackSet> settingsProvider, Provider<AssetPackExtractor> sessionProvider, Provider<AssetPackDataStore> dataProvider, Provider<CoreHelper> clockProvider, Provider<Executor> blockingExecutorProvider, Provider<Executor> backgroundExecutorProvider) {
      this.contextProvider = contextProvider;
      this.storageProvider = storageProvider;
      this.downloaderProvider = downloaderProvider;
      this.settingsProvider = settingsProvider;
      this.sessionProvider = sessionProvider;
      this.dataProvider = dataProvider;
      this.clockProvider = clockProvider;
      this.blockingExecutorProvider = blockingExecutorProvider;
      this.backgroundExecutorProvider = backgroundExecutorProvider;
   }

   @Override
   public final Object get() {
      Context context = ((ApplicationContextProvider)this.contextProvider).get();
      AssetPackRemover assetPackRemover = (AssetPackRemover)this.storageProvider.get();
      AssetPackDownloader assetPackDownloader = (AssetPackDownloader)this.downloaderProvider.get();
      Lazy lazy = Providers.of(this.settingsProvider);
      AssetPackExtractor assetPackExtractor = (AssetPackExtractor)this.sessionProvider.get();
      AssetPackDataStore assetPackDataStore = (AssetPackDataStore)this.dataProvider.get();
      CoreHelper coreHelper = (CoreHelper)this.clockProvider.get();
      Lazy lazy2 = Providers.of(this.blockingExecutorProvider);
      Lazy lazy3 = Providers.of(this.backgroundExecutorProvider);
      return new AssetPackManager(context, assetPackRemover, assetPackDownloader, lazy, assetPackExtractor, assetPackDataStore, coreHelper, lazy2, lazy3);
   }
}

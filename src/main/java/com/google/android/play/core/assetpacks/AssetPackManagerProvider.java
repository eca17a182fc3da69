/*
 * Assembles an AssetPackManager from nine injected providers. Context, remover, downloader,
 * extractor, data store and core helper are resolved with get() when get() runs, and their
 * instances go straight into the constructor. The active pack set and both executors are not
 * resolved here. Their providers are wrapped by Providers.of and handed on, so the manager gets
 * them only when it asks. Each call to get() builds a new manager.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.common.CoreHelper;
import com.google.android.play.core.internal.Provider;
import com.google.android.play.core.internal.Providers;

import java.util.concurrent.Executor;

public final class AssetPackManagerProvider implements Provider {
   private final Provider<Context> contextProvider;
   private final Provider<AssetPackRemover> removerProvider;
   private final Provider<AssetPackDownloader> downloaderProvider;
   private final Provider<ActivePackSet> activePackSetProvider;
   private final Provider<AssetPackExtractor> extractorProvider;
   private final Provider<AssetPackDataStore> dataStoreProvider;
   private final Provider<CoreHelper> coreHelperProvider;
   /**
    * The blocking and background executors are kept as separate providers because both have the
    * type Executor, and their order in the constructor call tells them apart.
    */
   private final Provider<Executor> blockingExecutorProvider;
   private final Provider<Executor> backgroundExecutorProvider;

   public AssetPackManagerProvider(Provider<Context> contextProvider, Provider<AssetPackRemover> removerProvider, Provider<AssetPackDownloader> downloaderProvider, Provider<ActivePackSet> activePackSetProvider, Provider<AssetPackExtractor> extractorProvider, Provider<AssetPackDataStore> dataStoreProvider, Provider<CoreHelper> coreHelperProvider, Provider<Executor> blockingExecutorProvider, Provider<Executor> backgroundExecutorProvider) {
      this.contextProvider = contextProvider;
      this.removerProvider = removerProvider;
      this.downloaderProvider = downloaderProvider;
      this.activePackSetProvider = activePackSetProvider;
      this.extractorProvider = extractorProvider;
      this.dataStoreProvider = dataStoreProvider;
      this.coreHelperProvider = coreHelperProvider;
      this.blockingExecutorProvider = blockingExecutorProvider;
      this.backgroundExecutorProvider = backgroundExecutorProvider;
   }

   @Override
   public final Object get() {
      // The argument order must match the AssetPackManager constructor. Positions four, eight and
      // nine take wrapped providers rather than instances.
      return new AssetPackManager(this.contextProvider.get(), this.removerProvider.get(), this.downloaderProvider.get(), Providers.of(this.activePackSetProvider), this.extractorProvider.get(), this.dataStoreProvider.get(), this.coreHelperProvider.get(), Providers.of(this.blockingExecutorProvider), Providers.of(this.backgroundExecutorProvider));
   }
}

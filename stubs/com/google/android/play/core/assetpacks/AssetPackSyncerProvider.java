// Stands in for a Play Asset Delivery class: the provider of the asset pack syncer (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;
import com.google.android.play.core.internal.Providers;
import com.google.android.play.core.splitinstall.SplitInstallInfo;

import java.util.concurrent.Executor;

final class AssetPackSyncerProvider implements Provider<AssetPackSyncer> {
    private final Provider<AssetPackStateManager> stateManagerProvider;
    private final Provider<ActivePackSet> activePackSetProvider;
    private final Provider<AssetPackManagerImpl> managerProvider;
    private final Provider<SplitInstallInfo> splitInstallInfoProvider;
    private final Provider<AssetPackRemover> removerProvider;
    private final Provider<AssetPackExtractor> extractorProvider;
    private final Provider<AssetPackSession> sessionProvider;
    private final Provider<Executor> executorProvider;

    AssetPackSyncerProvider(Provider<AssetPackStateManager> stateManagerProvider, Provider<ActivePackSet> activePackSetProvider, Provider<AssetPackManagerImpl> managerProvider, Provider<SplitInstallInfo> splitInstallInfoProvider, Provider<AssetPackRemover> removerProvider, Provider<AssetPackExtractor> extractorProvider, Provider<AssetPackSession> sessionProvider, Provider<Executor> executorProvider) {
        this.stateManagerProvider = stateManagerProvider;
        this.activePackSetProvider = activePackSetProvider;
        this.managerProvider = managerProvider;
        this.splitInstallInfoProvider = splitInstallInfoProvider;
        this.removerProvider = removerProvider;
        this.extractorProvider = extractorProvider;
        this.sessionProvider = sessionProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public AssetPackSyncer get() {
        return new AssetPackSyncer(stateManagerProvider.get(), Providers.of(activePackSetProvider), managerProvider.get(), splitInstallInfoProvider.get(), removerProvider.get(), extractorProvider.get(), sessionProvider.get(), Providers.of(executorProvider));
    }
}

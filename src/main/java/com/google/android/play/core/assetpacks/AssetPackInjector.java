/*
 * Builds the asset pack dependency graph once, in the constructor, and hands parts of it to the
 * extraction service through inject. Each field holds a provider created with the providers it
 * depends on, so the statements must stay in dependency order: a provider passed before its field
 * is assigned would be captured as null. The active pack set and manager providers start as empty
 * SetProviders and are filled later with SetProvider.register, which breaks the cycles in which
 * components built earlier take them as dependencies. inject then pulls the syncer and state
 * manager out of the finished graph.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.common.CoreTaskFactory;
import com.google.android.play.core.common.CoreTaskFactoryProvider;
import com.google.android.play.core.internal.Provider;
import com.google.android.play.core.internal.Providers;
import com.google.android.play.core.internal.SetProvider;
import com.google.android.play.core.splitinstall.SplitInstallInfo;
import com.google.android.play.core.splitinstall.SplitInstallInfoFactory;

import java.util.concurrent.Executor;

public final class AssetPackInjector implements AssetPackComponent {
    /**
     * Raw context kept so inject can build the service's application context directly instead of
     * going through contextProvider.
     */
    private final AssetPackContext context;
    private Provider<Context> contextProvider;
    private Provider<AssetPackStorage> storageProvider;
    private Provider<AssetPackStateManager> stateManagerProvider;
    private Provider<AssetPackExtractor> extractorProvider;
    private Provider<AssetPackService> serviceProvider;
    private Provider<String> pathsProvider;
    private Provider<ActivePackSet> activePackSetProvider;
    private Provider<Executor> executorProvider;
    private Provider<AssetPackRemover> removerProvider;
    private Provider<AssetPackManagerImpl> managerProvider;
    private Provider<AssetPackCleaner> cleanerProvider;
    private Provider<PackNames> packNamesProvider;
    private Provider<PackLocations> packLocationsProvider;
    private Provider<PackStateHandler> stateHandlerProvider;
    private Provider<PackLocator> locatorProvider;
    private Provider<CleanerSet> cleanerSetProvider;
    private Provider<AssetPackCleanup> cleanupProvider;
    private Provider<AssetPackRunner> runnerProvider;
    private Provider<AssetPackSession> sessionProvider;
    private Provider<CoreTaskFactory> taskFactoryProvider;
    private Provider<Executor> backgroundExecutorProvider;
    private Provider<AssetPackSettings> settingsProvider;
    private Provider<SplitInstallInfo> splitInstallInfoProvider;
    private Provider<AssetPackSyncer> syncerProvider;

    AssetPackInjector(AssetPackContext assetPackContext) {
        this.context = assetPackContext;
        // Created first because the storage, state manager, service, paths, settings and other
        // providers below all take it as a dependency.
        this.contextProvider = new ApplicationContextProvider(assetPackContext);
        this.storageProvider = Providers.of(new AssetPackStorageProvider(this.contextProvider));
        this.stateManagerProvider = Providers.of(new AssetPackStateManagerProvider(this.contextProvider, this.storageProvider));
        this.extractorProvider = Providers.of(ExtractorFactory.INSTANCE);
        this.serviceProvider = Providers.of(new ServiceProvider(this.contextProvider, this.extractorProvider));
        this.pathsProvider = Providers.of(new AssetPackPathsProvider(this.contextProvider));
        // Delegate providers are filled in below to resolve dependency cycles
        this.activePackSetProvider = new SetProvider<>();
        this.executorProvider = Providers.of(ExecutorHolder.INSTANCE);
        this.removerProvider = Providers.of(new AssetPackRemoverProvider(this.stateManagerProvider, this.activePackSetProvider, this.extractorProvider, this.executorProvider));
        // Placeholder for the manager, which the cleaner on the next line and the settings take as
        // a dependency, while the manager itself depends on the runner, which depends on the
        // cleaner.
        this.managerProvider = new SetProvider<>();
        this.cleanerProvider = Providers.of(new AssetPackCleanerProvider(this.stateManagerProvider, this.activePackSetProvider, this.managerProvider, this.extractorProvider));
        this.packNamesProvider = Providers.of(new PackNamesProvider(this.stateManagerProvider));
        this.packLocationsProvider = Providers.of(new PackLocationsProvider(this.stateManagerProvider));
        this.stateHandlerProvider = Providers.of(new PackStateHandlerProvider(this.stateManagerProvider, this.activePackSetProvider, this.removerProvider, this.executorProvider, this.extractorProvider));
        this.locatorProvider = Providers.of(new PackLocatorProvider(this.stateManagerProvider, this.activePackSetProvider));
        this.cleanerSetProvider = Providers.of(new CleanerSetProvider(this.activePackSetProvider));
        this.cleanupProvider = Providers.of(new AssetPackCleanupProvider(this.removerProvider, this.stateManagerProvider, this.cleanerSetProvider));
        this.runnerProvider = Providers.of(new AssetPackRunnerProvider(this.removerProvider, this.activePackSetProvider, this.cleanerProvider, this.packNamesProvider, this.packLocationsProvider, this.stateHandlerProvider, this.locatorProvider, this.cleanupProvider));
        this.sessionProvider = Providers.of(SessionHolder.INSTANCE);
        this.taskFactoryProvider = Providers.of(CoreTaskFactoryProvider.create());
        this.backgroundExecutorProvider = Providers.of(BackgroundExecutorHolder.INSTANCE);
        // Fills the manager placeholder only now, after the runner, session, task factory and both
        // executors it needs have been created; the cleaner, built earlier, holds this same
        // SetProvider object and so reaches the registered provider through it.
        SetProvider.register(this.managerProvider, Providers.of(new AssetPackManagerImplProvider(this.contextProvider, this.removerProvider, this.runnerProvider, this.activePackSetProvider, this.extractorProvider, this.sessionProvider, this.taskFactoryProvider, this.executorProvider, this.backgroundExecutorProvider)));
        this.settingsProvider = Providers.of(new SettingsProvider(this.pathsProvider, this.managerProvider, this.extractorProvider, this.contextProvider, this.storageProvider, this.executorProvider));
        // Closes the second cycle: the active pack set needs settings, settings needs the manager,
        // and the manager needs the active pack set, so this registration can only happen once
        // settingsProvider exists.
        SetProvider.register(this.activePackSetProvider, Providers.of(new ActivePackSetProvider(this.contextProvider, this.serviceProvider, this.settingsProvider)));
        this.splitInstallInfoProvider = Providers.of(SplitInstallInfoFactory.create(this.contextProvider));
        this.syncerProvider = Providers.of(new AssetPackSyncerProvider(this.stateManagerProvider, this.activePackSetProvider, this.managerProvider, this.splitInstallInfoProvider, this.removerProvider, this.extractorProvider, this.sessionProvider, this.executorProvider));
        Providers.of(new AssetPackSyncerRegistrar(this.syncerProvider, this.contextProvider));
    }

    @Override
    public final void inject(AssetPackExtractionService assetPackExtractionService) {
        assetPackExtractionService.context = ApplicationContextProvider.create(this.context);
        assetPackExtractionService.syncer = this.syncerProvider.get();
        assetPackExtractionService.stateManager = this.stateManagerProvider.get();
    }
}

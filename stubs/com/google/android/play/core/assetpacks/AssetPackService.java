// Stands in for a Play Asset Delivery class: the client of the Play Store's asset module service (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.play.core.internal.AssetModuleService;
import com.google.android.play.core.internal.Logger;
import com.google.android.play.core.internal.ServiceConnectionManager;
import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class AssetPackService {
    static final Logger logger = new Logger("AssetPackServiceImpl");
    final String packageName;
    final AssetPackExtractor extractor;
    // The connection to the Play Store's service: none, as no Play Store service is bound.
    final ServiceConnectionManager<AssetModuleService> serviceConnection;
    final AtomicBoolean keepingAlive = new AtomicBoolean();

    AssetPackService(Context context, AssetPackExtractor extractor) {
        this.packageName = context.getPackageName();
        this.extractor = extractor;
        // Always null in this stub, so keepAlive returns at once and never calls the Play Store.
        // The real client binds to the Play Store's asset module service.
        this.serviceConnection = null;
    }

    /** Asks the Play Store's service to keep the app's downloads alive; KeepAliveTask asks again when told to. */
    void keepAlive() {
        if (serviceConnection == null || !keepingAlive.compareAndSet(false, true)) {
            return;
        }
        try {
            serviceConnection.getService().keepAlive(packageName, createOptionsBundle(), new KeepAliveTask(this, new TaskCompletionSource<Void>()));
        } catch (RemoteException e) {
            keepingAlive.set(false);
            logger.error(e, "keepAlive");
        }
    }

    static Bundle createSessionBundle(int sessionId, String packName) {
        Bundle bundle = new Bundle();
        bundle.putInt("session_id", sessionId);
        bundle.putString("module_name", packName);
        return bundle;
    }

    static Bundle createChunkBundle(int sessionId, String packName, String sliceId, int chunkNumber) {
        Bundle bundle = createSessionBundle(sessionId, packName);
        bundle.putString("slice_id", sliceId);
        bundle.putInt("chunk_number", chunkNumber);
        return bundle;
    }

    static Bundle createOptionsBundle() {
        return new Bundle();
    }

    /** The installed packs and their versions. */
    static Bundle createInstalledPacksBundle(Map<String, Long> installedPacks) {
        ArrayList<Bundle> packs = new ArrayList<>();
        for (Map.Entry<String, Long> pack : installedPacks.entrySet()) {
            Bundle bundle = new Bundle();
            bundle.putString("installed_asset_module_name", pack.getKey());
            bundle.putLong("installed_asset_module_version", pack.getValue());
            packs.add(bundle);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("installed_asset_module", packs);
        return bundle;
    }

    /** The pack names of the session states that the service answered. */
    static List<String> getNames(AssetPackService service, List<Bundle> states) {
        List<String> names = new ArrayList<>();
        for (Bundle state : states) {
            List<String> packNames = state.getStringArrayList("pack_names");
            if (packNames != null) {
                names.addAll(packNames);
            }
        }
        return names;
    }
}

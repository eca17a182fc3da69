// Stands in for Play Core 1.x's IAssetModuleService, the Play Store's asset module service (Play Core 1.x and
// asset-delivery are not served).
package com.google.android.play.core.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.play.core.assetpacks.AssetPackCallback;

public interface AssetModuleService extends IInterface {
    void getSessionStates(String packageName, Bundle packs, AssetPackCallback<?> callback) throws RemoteException;

    void notifyModuleCompleted(String packageName, Bundle session, Bundle options, AssetPackCallback<?> callback) throws RemoteException;

    void keepAlive(String packageName, Bundle options, AssetPackCallback<?> callback) throws RemoteException;

    void getChunkFileDescriptor(String packageName, Bundle chunk, Bundle options, AssetPackCallback<?> callback) throws RemoteException;
}

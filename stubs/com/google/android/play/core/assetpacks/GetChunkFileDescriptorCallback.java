// Stands in for a Play Asset Delivery class: the callback of getChunkFileDescriptor (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.os.ParcelFileDescriptor;

import com.google.android.play.core.tasks.TaskCompletionSource;

final class GetChunkFileDescriptorCallback extends AssetPackCallback<ParcelFileDescriptor> {
    GetChunkFileDescriptorCallback(AssetPackService service, TaskCompletionSource<ParcelFileDescriptor> taskSource) {
        super(service, taskSource);
    }
}

// Stands in for a Play Asset Delivery class (under the decompiler's name): the callback of getChunkFileDescriptor
// (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.os.ParcelFileDescriptor;

import com.google.android.play.core.tasks.TaskCompletionSource;

final class zyFekhvD6cDRKHgqgq0ItvTbNc3c extends AssetPackCallback<ParcelFileDescriptor> {
    zyFekhvD6cDRKHgqgq0ItvTbNc3c(AssetPackService service, TaskCompletionSource<ParcelFileDescriptor> taskSource) {
        super(service, taskSource);
    }
}

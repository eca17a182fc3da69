// Stands in for Play Asset Delivery's AssetPackState, the state of one pack (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import android.os.Bundle;

final class AssetPackState {
    final String name;
    final int status;
    final int errorCode;
    final long bytesDownloaded;
    final long totalBytesToDownload;
    final double transferProgress;
    final int updateAvailability;

    private AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, double transferProgress, int updateAvailability) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.transferProgress = transferProgress;
        this.updateAvailability = updateAvailability;
    }

    static AssetPackState create(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, double transferProgress, int updateAvailability) {
        return new AssetPackState(name, status, errorCode, bytesDownloaded, totalBytesToDownload, transferProgress, updateAvailability);
    }

    /** The state of one pack in a states bundle of the service, with its progress as tracked here. */
    static AssetPackState fromBundle(Bundle bundle, String packName, ExtractionProgress progress, IntResolver intResolver) {
        return create(packName,
                intResolver.apply(bundle.getInt(key("status", packName)), packName),
                bundle.getInt(key("error_code", packName)),
                bundle.getLong(key("bytes_downloaded", packName)),
                bundle.getLong(key("total_bytes_to_download", packName)),
                progress.get(packName),
                bundle.getInt(key("update_availability", packName)));
    }

    private static String key(String name, String packName) {
        return name + ":" + packName;
    }
}

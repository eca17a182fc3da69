// Stands in for a Play Asset Delivery class (under the decompiler's name): the callback of a sync of the packs
// (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.tasks.TaskCompletionSource;

final class Muwh0QStbxtEinYeCC4ez5VS extends AssetPackCallback<My4AnTS5wSfcsChjsXZvSwSXDpnG> {
    Muwh0QStbxtEinYeCC4ez5VS(AssetPackService service, TaskCompletionSource<My4AnTS5wSfcsChjsXZvSwSXDpnG> taskSource) {
        super(service, taskSource);
    }
}

// Stands in for a Play Asset Delivery class: the provider of the asset pack extractor (Play Core 1.x and asset-delivery are not served).
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.internal.Provider;

final class ExtractorFactory implements Provider<AssetPackExtractor> {
    static final ExtractorFactory INSTANCE = new ExtractorFactory();

    @Override
    public AssetPackExtractor get() {
        return new AssetPackExtractor();
    }
}

// Stands in for Play Core 1.x's provider of the common task factory (Play Core 1.x is not served).
package com.google.android.play.core.common;

import com.google.android.play.core.internal.Provider;

public final class CoreTaskFactoryProvider implements Provider<CoreTaskFactory> {
    public static CoreTaskFactoryProvider create() {
        return new CoreTaskFactoryProvider();
    }

    @Override
    public CoreTaskFactory get() {
        return new CoreTaskFactory();
    }
}

/*
 * Wraps an activity as a no-argument function that returns its window's decor view each time it is
 * called.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

class DecorViewTarget(private val activity: Activity) : Lambda<View>(0), () -> View {
    override fun invoke(): View {
        return activity.window.decorView
    }
}

/*
 * Sets a view's bottom margin to the current bottom system-window inset each time insets arrive;
 * the initial margin and padding passed in are not used.
 */
package dralalio.launcher.purchase.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

internal object BottomMarginInsetsListener : (View, WindowInsets, Rect, Rect) -> Unit {
    override fun invoke(
        v: View,
        insets: WindowInsets,
        initialMargin: Rect,
        initialPadding: Rect
    ) {
        val lp = v.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = insets.systemWindowInsetBottom
        v.layoutParams = lp
    }
}

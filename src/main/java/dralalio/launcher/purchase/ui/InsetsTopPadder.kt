/*
 * Sets a view's top padding to the window's top system-window inset, keeping its current left,
 * right and bottom padding.
 */
package dralalio.launcher.purchase.ui

import android.graphics.Rect
import android.view.View
import android.view.WindowInsets

object InsetsTopPadder: (View, WindowInsets, Rect, Rect) -> Unit {
    override fun invoke(view: View, insets: WindowInsets, initialPadding: Rect, initialMargin: Rect) {
        val padding = insets.systemWindowInsetTop
        view.setPadding(view.paddingLeft, padding, view.paddingRight, view.paddingBottom)
    }
}

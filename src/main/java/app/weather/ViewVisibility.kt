/*
 * Visibility toggles: one hides with INVISIBLE, keeping layout space, the other with GONE.
 */
package app.weather

import android.view.View

fun View.setInvisibleIf(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.setVisibleIf(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

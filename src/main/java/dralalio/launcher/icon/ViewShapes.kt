package dralalio.launcher.icon

import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Path
import android.view.View
import android.view.ViewOutlineProvider
import dralalio.launcher.R

/** Clips [view] to the launcher's icon shape, at the view's size. */
fun AdaptiveIconManager.applyAdaptiveShape(view: View) {
    // One shared provider serves every view and keeps no state per view.
    view.outlineProvider = AdaptiveShapeOutline
    view.clipToOutline = true
}

private object AdaptiveShapeOutline : ViewOutlineProvider() {
    @Suppress("DEPRECATION")
    override fun getOutline(view: View, outline: Outline) {
        // Built on each call, so the outline follows the view's current size.
        val path = Path()
        val matrix = Matrix()
        // The shape path is laid out in a 100 by 100 box; this maps it onto the view's width and
        // height.
        matrix.setScale(view.width / 100f, view.height / 100f)
        AdaptiveIconManager.adaptiveShapePath.transform(matrix, path)
        outline.setConvexPath(path)
    }
}

/** Gives [view] the rounded card background of the home screen's tip tiles. */
fun AdaptiveIconManager.setBackground(view: View) {
    view.setBackgroundResource(R.drawable.box_background_rounded)
}

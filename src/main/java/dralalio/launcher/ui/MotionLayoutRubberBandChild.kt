package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R

/** A MotionLayout whose list (R.id.recycler_view) overscrolls with the [RubberBandLayout] around it. */
class MotionLayoutRubberBandChild @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    fun setRubberBandLayout(layout: RubberBandLayout) {
        // Call this after inflation: without an R.id.recycler_view child the lookup gives null and
        // this throws.
        findViewById<RecyclerView>(R.id.recycler_view).edgeEffectFactory = layout.createEdgeEffectFactory()
    }
}

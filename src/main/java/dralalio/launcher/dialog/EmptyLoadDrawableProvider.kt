package dralalio.launcher.dialog

import android.graphics.drawable.Drawable

// Supplies a loader that never yields a drawable.
internal object EmptyLoadDrawableProvider : () -> (suspend () -> Drawable?) {
    /**
     * Each call returns a new loader that always completes with null.
     */
    override fun invoke(): suspend () -> Drawable? {
        return { null }
    }
}

package app.weather

import android.view.ViewTreeObserver

/** Listener TreeObserver neutre qui ne réagit pas aux changements de mise en page. */
internal object NoOpLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Ignores every layout pass; one shared instance serves each registration.
     */
    override fun onGlobalLayout() = Unit
}

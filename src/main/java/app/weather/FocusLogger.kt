package app.weather

import android.view.View

/**
 * Stateless singleton, so one instance can serve every view.
 */
object FocusLogger : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Focus changes are only described, not acted upon
        "hasFocus: $hasFocus"
    }

}

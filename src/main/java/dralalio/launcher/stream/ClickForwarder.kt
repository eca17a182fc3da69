/*
 * Wraps a lambda as a click listener, passing the clicked view through.
 */
package dralalio.launcher.stream

import android.view.View

class ClickForwarder(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action(v)
    }
}

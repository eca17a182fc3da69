/*
 * Detects a long press on a view by posting a reused runnable after the system long-press timeout.
 * schedule resets the triggered state and starts the countdown, and cancel removes the pending
 * post. When the runnable fires on a still-attached, focused view and the long click is consumed,
 * the view is unpressed and longPressTriggered becomes true.
 */
package dralalio.launcher.widget

import android.view.View
import android.view.ViewConfiguration

class LongPressHandler(val view: View, val listener: View.OnLongClickListener?) {

	private val timeout: Int = ViewConfiguration.getLongPressTimeout()
	private var pendingCheck: LongPressRunnable? = null
	var longPressTriggered = false
		private set

	inner class LongPressRunnable : Runnable {
		override fun run() {
			if (view.parent != null && view.hasWindowFocus() && !longPressTriggered) {
				// Without a listener, the view's own performLongClick runs, and only a true result
				// marks the press as consumed.
				val res = listener?.onLongClick(view) ?: view.performLongClick()
				if (res) {
					view.isPressed = false
					longPressTriggered = true
				}
			}
		}
	}

	fun schedule() {
		longPressTriggered = false
		val check = pendingCheck ?: LongPressRunnable().also { pendingCheck = it }
		view.postDelayed(check, timeout.toLong())
	}

	fun cancel() {
		longPressTriggered = false
		pendingCheck?.also {
			view.removeCallbacks(it)
			pendingCheck = null
		}
	}
}

/*
 * Finds the view with the given id in the host view on the first read of value, then returns that
 * cached view on later reads.
 */
package dralalio.launcher.util

import android.view.View

class LazyView<V : View>(
		private val host: () -> View,
		private val id: Int
) : Lazy<V> {
	private var cachedView: V? = null

	override val value: V
		get() {
			var v = this.cachedView
			if (v == null) {
				v = host().findViewById<V>(id)
				this.cachedView = v
			}
			return v
		}

	override fun isInitialized(): Boolean = cachedView != null
}

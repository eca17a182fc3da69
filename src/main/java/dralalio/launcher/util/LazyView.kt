package dralalio.launcher.util

import android.view.View
import app.weather.Callback2

class LazyView<V : View>(
		private val host: Callback2<out View>,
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

package app.weather

import dralalio.launcher.core.LauncherApplication2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageManager(private val launcher: LauncherApplication2) : UsageObserverBase(arrayOf(9)), Tickable {

	private var lastUpdateTime = 0L

	init {
		launcher.navigator.registerListener(this)
		launcher.tickListeners.addListener(this)
	}

	override fun onUsageEvent(event: Int, record: AppUsageRecord) {
		super.onUsageEvent(event, record)
		updateMostUsedApps()
	}

	fun updateMostUsedApps() {
		lastUpdateTime = System.currentTimeMillis()
		launcher.launch {
			val loader = MostUsedAppsLoader(launcher)
			val result = withContext(Dispatchers.Default) {
				loader.load()
			}
			// put usage count to prefs
			val e = launcher.prefs.edit()
			e.putInt(K_HIGH_USAGE_COUNT, result.count)
			e.apply()
			// assign most-used apps to app-list adapter
			launcher.categories.getMostUsedCategory().setItems(result.apps)
		}
	}

	val highUsageCount: Int get() = launcher.prefs.getInt(K_HIGH_USAGE_COUNT, 0)

	override fun onTick(time: Long) {
		// refresh at most every two hours
		if (time - lastUpdateTime >= 7200000L) {
			updateMostUsedApps()
		}
	}

	fun isHighUsage(): Boolean =
		highUsageCount / 128f > 25

	companion object {
		const val K_HIGH_USAGE_COUNT = "dralalio.launcher.key.HIGH_USAGE_COUNT_v2"
	}

	override fun onAppsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
	}

	override fun onReset() {
	}
}

package app.weather

import android.text.format.DateUtils
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageManager(private val launcher: LauncherContext) : UsageObserverBase(arrayOf(9)), Tickable {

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
		// Stamped before the load starts, so ticks during a slow load don't start another, and any
		// usage event also restarts the two-hour window.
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

	/**
	 * Zero until the first load has stored a count.
	 */
	val highUsageCount: Int get() = launcher.prefs.getInt(K_HIGH_USAGE_COUNT, 0)

	override fun onTick(time: Long) {
		// refresh at most every two hours
		if (time - lastUpdateTime >= 7200000L) {
			updateMostUsedApps()
		}
	}

	/** How often each launchable app was opened over the launch history, the apps never opened included. */
	val appUsages: List<UsageEntry>
		get() {
			// Only launches within the last HISTORY_DAYS days are counted, and apps with no row
			// fall back to 0 below.
			val counts = launcher.database.ocDao().countsSince(System.currentTimeMillis() - HISTORY_DAYS * DateUtils.DAY_IN_MILLIS)
				.associate { IconRecord(it.id, it.type) to it.count }
			return launcher.homeGrid.getItems().filter { it.isLaunchable }
				.map { UsageEntry(it.config.packageName, it.label, counts[it.iconRecord] ?: 0) }
		}

	/** An app opened more often than this over the history (more than once a week) counts as often used. */
	val oftenThreshold: Int get() = HISTORY_DAYS / 7

	/**
	 * Averages the stored count over 128 days: 3200 gives exactly 25, so at least 3201 is needed.
	 */
	fun isHighUsage(): Boolean =
		highUsageCount / 128f > 25

	companion object {
		const val K_HIGH_USAGE_COUNT = "dralalio.launcher.key.HIGH_USAGE_COUNT_v2"
		/** The days of launch history that the most used apps are read from. */
		const val HISTORY_DAYS = 128
	}

	override fun onAppsChanged(added: List<AppUsageRecord>, removed: List<AppUsageRecord>, changed: List<AppUsageRecord>) {
	}

	override fun onReset() {
	}
}

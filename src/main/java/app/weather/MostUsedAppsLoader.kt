package app.weather

import dralalio.launcher.core.LauncherContext

/**
 * Reads the launch history: the apps opened most over the last [DAYS] days (at most [COUNT], hidden ones left out)
 * and how many launches there were in all. Runs off the main thread.
 */
class MostUsedAppsLoader(private val launcher: LauncherContext) {

    class Result(val count: Int, val apps: List<AppUsageRecord>)

    fun load(): Result {
        /**
         * 128 × 24 × 60 × 60 stays an Int (11,059,200) and becomes a Long with 1000L, which gives
         * 11,059,200,000 ms.
         */
        val since = System.currentTimeMillis() - DAYS * 24 * 60 * 60 * 1000L
        val dao = launcher.database.ocDao()
        val all: List<AppUsageRecord> = launcher.homeGrid.getItems()
        /**
         * Records with the same icon record overwrite each other, so the last one wins.
         */
        val items = all.filter { it.isLaunchable && !it.isHidden() }.associateBy { it.iconRecord }
        val counts = dao.countsSince(since)
        /**
         * Priority is set on the home grid's own records, and apps with no launches keep their old
         * value.
         */
        counts.forEach { count -> items[IconRecord(count.id, count.type)]?.priority = count.count }
        /**
         * Order follows the dao's counts. Records that are hidden or unknown are skipped before
         * the cut to six.
         */
        val apps = counts.mapNotNull { items[IconRecord(it.id, it.type)] }.take(COUNT)
        /**
         * The total counts every launch, including hidden and unlisted apps.
         */
        return Result(dao.totalSince(since), apps)
    }

    private companion object {
        const val DAYS = 128
        const val COUNT = 6
    }
}

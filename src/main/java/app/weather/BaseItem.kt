package app.weather

import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.scrollbar.ScrollbarSection

/**
 * The home-screen tile of an item: a favourite, a most used app, a suggestion. [placement] is where it stands on the
 * home screen and [index] its rank there; the same item can stand in two places, each tile has its own id.
 */
open class BaseItem(
    launcher: LauncherApplication2,
    viewType: Int,
    val placement: Placement,
    val index: Int,
    record: AppUsageRecord,
) : AppItem(launcher, viewType, record, idFor(placement, record), ScrollbarSection.noneSection), HsiActionListener {

    override val type: Placement get() = placement

    override val order: Int get() = index

    fun getItem(): AppUsageRecord = record

    override fun isSameContent(other: ListItem): Boolean =
        super.isSameContent(other) && other is BaseItem && other.index == index && other.isLabelHidden == isLabelHidden

    private companion object {
        fun idFor(placement: Placement, record: AppUsageRecord): Long =
            ((16L + placement.ordinal) shl 32) or record.iconRecord.key.toLong()
    }
}

/** The name the home screen also uses for [BaseItem]. */
typealias AppInfoHsi = BaseItem

package app.weather

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong

/**
 * One row of the launcher list ([HomeTileAdapter]): [viewType] picks its tile, [id] is its stable id (rows of one
 * kind that stand for the same thing share it), [section] the scrollbar section it is listed under.
 */
abstract class ListItem(
    val launcher: LauncherContext,
    private val viewType: Int,
    private val id: Long = nextId.getAndIncrement(),
) {
    val context: Context get() = launcher.appContext

    /**
     * Coroutines started here live as long as the launcher's own scope.
     */
    val scope: CoroutineScope get() = launcher

    /** Bit 1: can be dismissed, bit 2: can be swiped, bit 4: the tile shows an icon. */
    open var flags: Int = 0

    open val section: ScrollbarSection get() = ScrollbarSection.noneSection

    private var skipped = false

    /** The tile shows no label (the home screen's "hide labels"). */
    var isLabelHidden = false
        private set

    fun setHidden(hidden: Boolean) {
        isLabelHidden = hidden
    }

    fun getId(): Long = id

    fun viewType(): Int = viewType

    open fun isSelectable(): Boolean = false

    abstract fun onBind(holder: HomeTileAdapter.TileViewHolder)

    open fun onViewAttached(holder: HomeTileAdapter.TileViewHolder, view: View) {}

    open fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {}

    open fun onLongClick(holder: HomeTileAdapter.TileViewHolder, view: View?): Boolean = false

    /** The tile at [position] was swiped away in [direction]. */
    open fun onMoved(position: Int, direction: Int) {}

    /**
     * Sameness ignores [viewType], while equals also compares it.
     */
    open fun isSameItem(other: ListItem): Boolean = javaClass == other.javaClass && id == other.id

    /**
     * By default a row with the same class, type and id never counts as changed.
     */
    open fun isSameContent(other: ListItem): Boolean = this == other

    /** While the scrollbar selects [selected], the rows of other sections are skipped (dimmed). */
    fun onSectionChanged(selected: ScrollbarSection) {
        // Rows without a section are never skipped. Selecting no section skips every row that has
        // one.
        skipped = selected != section && section != ScrollbarSection.noneSection
    }

    fun isSkipped(): Boolean = skipped

    override fun equals(other: Any?): Boolean =
        this === other || other is ListItem && javaClass == other.javaClass && viewType == other.viewType && id == other.id

    /**
     * The hash uses the id alone, which stays consistent with equals.
     */
    override fun hashCode(): Int = id.hashCode()

    companion object {
        // Automatic ids start at 1 shl 40 (1,099,511,627,776), above any smaller ids passed in.
        private val nextId = AtomicLong(1L shl 40)
    }
}

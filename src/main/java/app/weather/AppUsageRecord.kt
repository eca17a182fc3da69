package app.weather

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.savesystem.Oc
import dralalio.launcher.scrollbar.ScrollbarSection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A launcher item: an app, shortcut, widget, Sesame item or shortcut config activity. [config] is the package and
 * user it belongs to, [iconRecord] its key in the database; its labels are set with [setLabels].
 */
abstract class AppUsageRecord(
    val launcher: LauncherCore,
    val config: AppConfig,
    icon: IconRecord,
) {
    val iconRecord: IconRecord = icon

    val context: Context get() = launcher.appContext

    /**
     * Empty until setLabels runs.
     */
    var label: CharSequence = ""
        private set
    var description: CharSequence? = null
        private set
    /** The normalized label the item is sorted and searched by. */
    var sortKey: String = ""
        private set
    /** The label the item had before the user renamed it; null if not renamed. */
    var originalLabel: CharSequence? = null
        private set
    var categories: Int = 0
        private set
    var section: ScrollbarSection = ScrollbarSection.noneSection
        private set
    var storeCategory: Int = 0
        private set
    /** The main color of the icon, 0 if unknown. */
    var color: Int = 0
        private set

    /**
     * A known original equal to the label counts as not renamed.
     */
    val hasCustomLabel: Boolean get() = originalLabel != null && originalLabel != label

    /**
     * Filled by prepare() and emptied by dropIcon(); null means not loaded yet.
     */
    private var iconDrawable: Drawable? = null

    fun setLabels(
        label: CharSequence,
        description: CharSequence?,
        sortKey: String,
        originalLabel: CharSequence?,
        categories: Int,
        section: ScrollbarSection,
        storeCategory: Int,
        color: Int,
    ) {
        // All fields are set together by one call, so label, sort key and section are replaced as
        // one.
        this.label = label
        this.description = description
        this.sortKey = sortKey
        this.originalLabel = originalLabel
        this.categories = categories
        this.section = section
        this.storeCategory = storeCategory
        this.color = color
    }

    /** The item's name, as dialogs show it. */
    fun getTitle(): CharSequence = label

    /** Loads the item's icon (off the main thread when possible). */
    abstract fun getIcon(): Drawable?

    /** Loads the icon if it isn't loaded yet. */
    fun prepare() {
        // An item whose getIcon gives null calls it again on every later call.
        if (iconDrawable == null) iconDrawable = getIcon()
    }

    /** The icon if it is loaded already, else null. */
    val loadedIcon: Drawable? get() = iconDrawable

    /** The stored icon changed: it is loaded again when next shown. */
    fun dropIcon() {
        iconDrawable = null
    }

    fun getIconDrawable(): Drawable? {
        // Loads on the calling thread when nothing is cached; AppItem calls it on Dispatchers.IO.
        prepare()
        return iconDrawable
    }

    /** Opens the item, tapped on [view] in the row [item]. */
    abstract fun onClick(launcher: LauncherContext, view: View?, item: ListItem, options: Bundle?)

    /** Opens the item from [bounds] (e.g. a gesture) without a row. */
    open fun launchWithBounds(launcher: LauncherContext, bounds: Rect?, options: Bundle?) {}

    /** The item was opened from the row [item]: counted as an "open action" in the analytics. */
    fun onLaunched(launcher: LauncherContext, item: ListItem) {
        launcher.eventLogger.logOpenAction()
        // The launch goes into the history that the most used apps are counted from.
        launcher.launch { markOpened(launcher, System.currentTimeMillis()) }
    }

    /** When the item was last opened (by [markOpened]); 0 if not since the launcher started. */
    private var lastOpenTime: Long = 0

    /** Whether an open at [time] is a new one, after the item's last recorded open. */
    fun isRecent(time: Long): Boolean = time > lastOpenTime

    /** Records the open at [time] in the history that the most used apps are counted from. */
    suspend fun markOpened(launcher: LauncherContext, time: Long) {
        // Set before the write, so isRecent is false for this time while the write runs.
        lastOpenTime = time
        withContext(Dispatchers.IO) { launcher.database.ocDao().insert(Oc(time, iconRecord, 1)) }
        // Runs only after the insert has finished.
        launcher.usageManager.onUsageEvent(1, this)
    }

    /** Opens the item again from a list that shows it (the usage dialog's top apps). */
    fun launch() = launchWithBounds(LauncherApplication.from(context), null, null)

    /** The user asked to remove the item. */
    open fun onRemove(launcher: LauncherContext) {}

    open fun uninstall(launcher: LauncherContext) {}

    /** Asks to confirm the removal with the question [message]; [onConfirm] removes it. */
    fun showRemoveConfirm(message: Int, onConfirm: (ActionDialogPresenter, View) -> Unit) {
        launcher.dialogManager.show(ActionDialog(context, false) {
            setTitleRes(message)
            setPositiveButtonRes(R.string.button_okay, onConfirm)
            // The dialog can be cancelled; only the positive button runs onConfirm.
            cancelable()
        })
    }

    /** How often the item was opened lately (set when the most used apps are counted). */
    var priority: Int = 0

    /** Apps the user installed come before the system's. */
    val order: Int get() = if (isSystemApp) 0 else 1

    /**
     * Defaults for an item without that ability; subclasses override what applies to them.
     */
    open fun isHidden(): Boolean = false

    open fun isMovable(): Boolean = false

    open fun isLocked(): Boolean = false

    open fun isEditable(): Boolean = false

    open fun canResizeWidth(): Boolean = false

    open fun canResizeHeight(): Boolean = false

    open val isEnabled: Boolean get() = true

    open val isSearchable: Boolean get() = false

    open val isLaunchable: Boolean get() = false

    open val isSystemApp: Boolean get() = false

    open val isDynamic: Boolean get() = false

    /** The item has an icon of the user's choice for the current icon pack, as last read from the CustomIcon table. */
    var customIcon: Boolean = false

    /**
     * Gives customIcon as last set; the table is not read here.
     */
    fun hasCustomIcon(): Boolean = customIcon

    override fun toString(): String = "${javaClass.simpleName}($iconRecord, $label)"
}

/** The name callers also use for [AppUsageRecord] when they mean a launcher item. */
typealias ItemInfo = AppUsageRecord

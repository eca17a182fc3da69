/*
 * Models a placed widget: it holds its size, alignment, theme id and bit flags, writes height and
 * flags through the widget DAO, and offers resizing through WidgetHost. updateInfo loads stored
 * values from a Widget row, and applyProviderInfo sets the minimum resize bounds from
 * AppWidgetProviderInfo. updateWidgetSize turns these into margins and layout params for the host
 * view, then posts the dp size to the view on the main looper. sizeDirty records that a layout was
 * applied, and the size and anchoring setters clear it. applyProviderInfo must run before
 * updateWidgetSize, because that method's check fails while both minimum resize sizes are still
 * zero.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import app.weather.ActionFallback
import app.weather.AppConfig
import app.weather.AppUsageRecord
import app.weather.IconRecord
import app.weather.IconSpec
import app.weather.ShortcutTarget
import app.weather.ListItem
import app.weather.ThemeUtils
import app.weather.mutateDrawable

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.SwitchCaseException

import kotlin.math.max
import kotlin.math.min

/** A widget placed by the user (the model of a [Widget] row); home_screen.ResizeDialog resizes it as a [WidgetHost]. */
class WidgetItem(
  core: LauncherCore,
  widget: Widget
) : AppUsageRecord(
  core,
  AppConfig(core, widget.packageName, widget.user),
  IconRecord(widget.id, 1)
), WidgetHost {

  val provider = ShortcutTarget(widget.packageName, widget.className, config.user)

  /**
   * This is separate from iconRecord.id, which holds the Widget row's id and keys every DAO write
   * here.
   */
  var widgetId: Int = widget.widgetId

  /**
   * Current height of this Widget.
   */
  var height: Int = 0
    private set

  var minHeight: Int = 0
    private set

  /**
   * Only 0 or 1 is accepted, and updateWidgetSize throws SwitchCaseException for any other value.
   */
  var horizontalAlignment: Int = 0

  private var themeId = 0

  private var launchIntent: Intent? = null

  /**
   * Width of this widget in pixels.
   */
  private var widgetWidth = 0

  /**
   * Percentage of the available width used for the AppWidgetHostView.
   */
  private var widthPercent = 0

  private var sizeDirty = false

  /**
   * Bit 0x40 marks the widget as anchored to the start edge, and the low six bits (0x3f) are the
   * bits that isIdle tests and clearFlags clears.
   */
  private var flags = 0

  private var minResizeWidth = 0
  private var minResizeHeight = 0

  /**
   * Stored height in pixels, which updateInfo derives from the row's height multiplied by display
   * density.
   */
  private var maxHeight = 0

  init {
    updateInfo(widget)
  }

  override fun isMovable(): Boolean {
    return true
  }

  /** The package of the widget's app. */
  fun getPackageName(): String = config.packageName

  /** The widget's icon once it is loaded, null before. */
  val cachedIcon: Drawable? get() = loadedIcon

  override fun onRemove(launcher: LauncherContext) {
    showRemoveConfirm(R.string.dialog_remove_widget) { _, _ ->
      launcher.navigator.removeWidget(this)
    }
  }

  override fun onClick(launcher: LauncherContext, view: View?, item: ListItem, options: Bundle?) {

  }

  override fun canResizeWidth() = true
  override fun canResizeHeight() = true

  private fun setMinResizeHeight(newHeight: Int) {
    minResizeHeight = newHeight

    // Takes the larger of the minimum and the stored height: a 110 px minimum with 300 px stored
    // gives 300, and a stored 0 gives 110.
    height = max(minResizeHeight, maxHeight)
  }

  fun setLaunchIntent(launchIntent: Intent?) {
    this.launchIntent = launchIntent
  }

  fun setMaxHeight(maxHeight: Int) {
    this.maxHeight = maxHeight
    // Also sets the current height without clamping, and clears sizeDirty so the next layout
    // applies it.
    this.height = maxHeight
    this.sizeDirty = false
  }

  fun setWidthPercent(widthPercent: Int) {
    this.widthPercent = widthPercent
    this.sizeDirty = false
  }

  fun updateWidgetHeightCells() {
    val widthPercent = widthPercent

    // Divides by density and truncates: 263 px at density 2.625 gives 100.
    val defaultHeightCells = (height / ThemeUtils.getDensity(context)).toInt()
    launcher.database.widgetDao().setWidgetHeight(iconRecord.id, widthPercent, defaultHeightCells)
  }

  fun setAnchored(anchored: Boolean) {
    sizeDirty = false
    flags = if (anchored) {
      flags or 0x40
    } else {
      flags and 0x40.inv()
    }
  }

  fun updateWidgetSize(rootView: View, widgetHostView: AppWidgetHostView, large: Boolean) {
    // After a layout has been applied, only a call with large=true recomputes it until a setter
    // clears sizeDirty.
    if (sizeDirty && !large) {
      return
    }
    if (rootView.width <= 0) {
      ActionFallback.logException(RuntimeException("Root view width is zero. Aborting updating widget size"))
      return
    }

    // Throws IllegalStateException before any margins or layout params are touched.
    check(!(minResizeWidth <= 0 || minResizeHeight <= 0 || rootView.width <= 0 || height <= 0)) {
      ("At least one widget dimension is invalid (<= 0): containerWidth=" + rootView.width
          + ", minResizeWidth=" + minResizeWidth + ", minResizeHeight=" + minResizeHeight
          + ", height=" + height)
    }

    val maybeParent = rootView.layoutParams
    val parent = maybeParent as ViewGroup.MarginLayoutParams

    val marginLeft = parent.marginStart
    val marginRight = parent.marginEnd

    // Adds back the current margins to get the full width, because those margins are rewritten
    // below.
    val containerWidth = rootView.width + marginLeft + marginRight

    val resources = context.resources
    val marginBasis = resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
    val margin = resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin_end_combined)

    // Alignment 1 with a basis of 16 and a combined margin of 24 gives margins of -16 and -24, and
    // alignment 0 gives 0 and -8.
    val marginDiff: Pair<Int, Int> = when (horizontalAlignment) {
      0 -> 0 to (0 - (margin - marginBasis))
      1 -> (0 - marginBasis) to (0 - margin)
      else -> throw SwitchCaseException(horizontalAlignment)
    }

    val maybeRootParent = rootView.layoutParams
    val rootParent = maybeRootParent as ViewGroup.MarginLayoutParams
    rootParent.setMarginStart(marginDiff.first)
    rootParent.setMarginEnd(marginDiff.second)
    rootView.layoutParams = rootParent

    // With a container of 1080 and margins of -16 and -24, maxWidth is 1120.
    val maxWidth = containerWidth - marginDiff.first - marginDiff.second
    val minWidth = min(maxWidth, minResizeWidth)

    // Takes widthPercent of maxWidth, but no less than minWidth: 50% of 1120 is 560, which rises
    // to 600 when minResizeWidth is 600. minWidth itself never exceeds maxWidth.
    widgetWidth = max((widthPercent / 100f * maxWidth).toInt(), minWidth)

    val widthDp = (widgetWidth / ThemeUtils.getDensity(context)).toInt()
    val heightDp = (height / ThemeUtils.getDensity(context)).toInt()

    // The size update runs later on the main thread instead of inside this call.
    Handler(Looper.getMainLooper()).post(WidgetSizeUpdater(widgetHostView, widthDp, heightDp))

    // Anchored widgets sit at the start edge, and all others are centred.
    val gravity = if ((flags and 0x40) == 0x40) Gravity.START else Gravity.CENTER_HORIZONTAL
    val lp = FrameLayout.LayoutParams(widgetWidth, height, gravity)

    widgetHostView.layoutParams = lp
    sizeDirty = true
  }

  fun getLaunchIntent() = launchIntent

  fun applyProviderInfo(info: AppWidgetProviderInfo) {
    val resources = context.resources
    // The provider's minimum width is raised to at least the launcher's own minimum dimension.
    minResizeWidth = max(info.minResizeWidth, resources.getDimensionPixelSize(R.dimen.widget_min_resize_width))

    val minResizeHeight = resources.getDimensionPixelSize(R.dimen.widget_min_resize_height)
    val maxResizeHeight = resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
    // Clamping into the resource bounds and then calling setMinResizeHeight also recomputes the
    // current height.
    setMinResizeHeight(MathUtils.clamp(info.minResizeHeight, minResizeHeight, maxResizeHeight))

    minHeight = info.minHeight
  }

  class WidgetSizeUpdater(
    private val widgetView: AppWidgetHostView,
    private val widthDp: Int,
    private val heightDp: Int,
  ) : Runnable {
    override fun run() {
      // Reports the same dp size as both the minimum and the maximum, with no options bundle.
      widgetView.updateAppWidgetSize(null, widthDp, heightDp, widthDp, heightDp)
    }
  }

  override fun getIcon(): Drawable? {
    val spec = IconSpec(
      context, DrawableUtils.getDrawable(context, R.drawable.ic_widgets_24dp).mutateDrawable(),
      ContextCompat.getColor(context, R.color.white),
      ContextCompat.getColor(context, R.color.niagara_mid_blue)
    )
    return launcher.iconManager.createIconGenerator().toBadgedDrawable(spec, config.user)
  }

  /**
   * True if none of the lower six flag bits is set.
   */
  fun isIdle(): Boolean {
    return (flags and 0x3f) == 0
  }

  fun updateInfo(widget: Widget) {
    // Throws IllegalArgumentException for a row with another id, and leaves the current height
    // unchanged until a height setter runs.
    require(widget.id == iconRecord.id) { "Widget id doesn't match" }

    this.widthPercent = widget.widthPercent
    this.maxHeight = (widget.height * ThemeUtils.getDensity(context)).toInt()
    this.flags = widget.flags
    this.horizontalAlignment = widget.horizontalAlignment

    setLabels(
      widget.label,
      null,
      widget.normalizedLabel,
      null,
      0,
      ScrollbarSection.noneSection,
      0,
      0
    )
  }

  fun setFlag(flag: Int, set: Boolean) {
    flags = if (set) {
      flags or flag
    } else {
      flags and flag.inv()
    }
  }

  fun setThemeId(themeId: Int) {
    this.themeId = themeId
  }

  fun clearFlags() {
    // Clears only the low six bits, so the anchored bit 0x40 and any higher bits survive.
    flags = flags and 0x3f.inv()
  }

  fun saveFlags() {
    launcher.database.widgetDao().setFlags(iconRecord.id, flags)
  }

  fun getThemeId(): Int {
    return themeId
  }

  fun hasFlag(flag: Int): Boolean {
    // Returns true only when every bit of flag is set, so a flag of 0 always returns true.
    return (flags and flag) == flag
  }

  /**
   * Before applyProviderInfo runs, the lower bound is 0.
   */
  fun clampHeight(newHeight: Int): Int {
    return MathUtils.clamp(
      newHeight,
      minResizeHeight,
      context.resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
    )
  }

  /** The least height the widget takes, in dp. */
  override fun widgetHeight(): Int = (minResizeHeight / ThemeUtils.getDensity(context)).toInt()

  override fun currentHeight(): Int = height

  override fun snapHeight(height: Int): Int = clampHeight(height)

  /**
   * Unlike snapHeight, this does no clamping.
   */
  override fun setHeight(height: Int) = setMaxHeight(height)

  /**
   * Persists widthPercent together with the height in density units.
   */
  override fun saveHeight() = updateWidgetHeightCells()
}

package dralalio.launcher.widget

import android.view.View
import app.weather.AppItem
import app.weather.HomeTileAdapter
import app.weather.HsiActionListener
import app.weather.ListItem
import app.weather.Placement
import app.weather.WidgetConfigDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarSection

/**
 * The home tile (type 18) that shows the placed widget [model]; in place of the clock (SWAP_CLOCK_WITH_WIDGET) it stands
 * first, where the clock stood, [extraPadding] lower.
 */
class WidgetHsi(
		app: LauncherContext,
		val model: WidgetItem,
		extraPadding: Int) : AppItem(app, 18, model, 25769803779L, ScrollbarSection.noneSection), HsiActionListener {
	override val itemType = Placement.WIDGET
	override val actionIconRes: Int = 0
	override val actionLabelRes: Int = 0

	/**
	 * Read once per tile. A later change of the setting does not affect this tile.
	 */
	private val swapped = app.prefs.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)

	/**
	 * When swapped, the widget reports the clock's placement and so takes the clock's slot.
	 */
	override val type: Placement get() = if (swapped) Placement.CLOCK else itemType

	override fun isSelectable() = true

	/** A long press opens the widget's options, as on any widget tile (the home widget stands for itself). */
	override fun onLongClick(holder: HomeTileAdapter.TileViewHolder, view: View?): Boolean {
		launcher.dialogManager.show(WidgetConfigDialog(model, model))
		return true
	}

	/**
	 * Part of the content: two tiles that differ only in padding are not the same.
	 */
	private val topPadding: Int = context.resources.getDimensionPixelOffset(R.dimen.widget_padding) + extraPadding

	override fun bindTile(holder: HomeTileAdapter.TileViewHolder) {
		// The other paddings are kept, since only the top belongs to this tile.
		if (holder.itemView.paddingTop != topPadding) {
			holder.itemView.setPadding(
					holder.itemView.paddingLeft,
					topPadding,
					holder.itemView.paddingRight,
					holder.itemView.paddingBottom)
		}
		(holder as WidgetTile).bindWidget(model)
	}

	override fun isSameContent(other: ListItem): Boolean {
		if (!super.isSameContent(other)) {
			return false
		}
		return when {
			this === other -> true
			// Any other item whose base content matches this one's must be a WidgetHsi.
			other !is WidgetHsi -> throw IllegalArgumentException("Failed requirement.")
			else -> this.model == other.model && this.topPadding == other.topPadding
		}
	}

	override fun toString(): String = "Gg7uyxipW8cG(Og7uyxipWuAqdn0KbZ4=" + model + ")"
}

package dralalio.launcher.widget

import app.weather.AppItem
import app.weather.HomeTileAdapter
import app.weather.HsiActionListener
import app.weather.ListItem
import app.weather.Placement
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.scrollbar.ScrollbarSection

class WidgetItem(
		app: LauncherApplication2,
		override val model: WidgetModel,
		extraPadding: Int) : AppItem(app, 18, model, 25769803779L, ScrollbarSection.noneSection()), HsiActionListener {
	override val itemType = Placement.WIDGET
	override val isSelectable = true
	override val actionIconRes: Int = 0
	override val actionLabelRes: Int = 0

	private val topPadding: Int = context.resources.getDimensionPixelOffset(R.dimen.widget_padding) + extraPadding

	override fun bindTile(holder: HomeTileAdapter.TileViewHolder) {
		if (holder.containerView.paddingTop != topPadding) {
			holder.containerView.setPadding(
					holder.containerView.paddingLeft,
					topPadding,
					holder.containerView.paddingRight,
					holder.containerView.paddingBottom)
		}
		(holder as WidgetHolder).bindWidget(model)
	}

	override fun isSameContent(other: ListItem): Boolean {
		if (!super.isSameContent(other)) {
			return false
		}
		return when {
			this === other -> true
			other !is WidgetItem -> throw IllegalArgumentException("Failed requirement.")
			else -> this.model == other.model && this.topPadding == other.topPadding
		}
	}

	override fun toString(): String = "Gg7uyxipW8cG(Og7uyxipWuAqdn0KbZ4=" + model + ")"
}

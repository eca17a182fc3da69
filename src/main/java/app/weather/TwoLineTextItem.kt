/*
 * List item that shows a title and a subtitle in a headline tile, each given as text or read from
 * a string resource at construction. Binding hides each text view when its text is null or empty,
 * and equality compares the base item plus both texts, which also decides content sameness.
 */
package app.weather

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * A nonzero resource id is read only when no text is passed for that line; text passed directly
 * replaces the resource default.
 */
class TwoLineTextItem(
        launcher: LauncherContext,
        titleStringRes: Int = 0,
        subtitleStringRes: Int = 0,
        private val title: CharSequence? = if (titleStringRes != 0) launcher.appContext.resources.getString(titleStringRes) else null,
        private val subtitle: CharSequence? = if (subtitleStringRes != 0) launcher.appContext.resources.getString(subtitleStringRes) else null
) : ListItem(launcher, 27, 25769803781L) {


    val isEnabled = true

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        // Throws IllegalArgumentException when bound to any other holder type, since it needs both
        // the header and content views.
        require(holder is HomeTileAdapter.HeadlineTileViewHolder)
        holder.headerTextView.let { view ->
            title.let {
                if (it == null || it.isEmpty()) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = it
                }
            }
        }
        holder.contentTextView.let { view ->
            subtitle.let {
                if (it == null || it.isEmpty()) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = it
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TwoLineTextItem) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        if (if (title != null) title != other.title else other.title != null) {
            return false
        }
        return if (subtitle != null) subtitle == other.subtitle else other.subtitle == null
    }

    override fun hashCode() = getId().hashCode()

    override fun isSameContent(other: ListItem) = equals(other)
}

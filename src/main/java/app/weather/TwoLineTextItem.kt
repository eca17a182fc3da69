package app.weather

import android.view.View
import dralalio.launcher.core.LauncherContext

class TwoLineTextItem(
        sk: LauncherContext,
        titleStringRes: Int = 0,
        subtitleStringRes: Int = 0,
        private val title: CharSequence? = if (titleStringRes != 0) sk.appContext.resources.getString(titleStringRes) else null,
        private val subtitle: CharSequence? = if (subtitleStringRes != 0) sk.appContext.resources.getString(subtitleStringRes) else null
) : ListItem(sk, 27, 25769803781L) {


    val isEnabled = true

    override fun onBind(m: HomeTileAdapter.TileViewHolder) {
        require(m is HomeTileAdapter.HeadlineTileViewHolder)
        m.headerTextView.let { view ->
            title.let {
                if (it == null || it.isEmpty()) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = it
                }
            }
        }
        m.contentTextView.let { view ->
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

    override fun isSameContent(v: ListItem) = equals(v)
}

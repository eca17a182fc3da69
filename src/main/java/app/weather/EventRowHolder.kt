/*
 * Holds the header, content and icon views of one event row and fills them from a
 * CalendarAdapter.EventItem. The content line appears only when the item has a description, and
 * the icon is tinted with the item's color.
 */
package app.weather

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import dralalio.launcher.R

/**
 * The views are looked up once in the constructor, so bind can be called again for each new item
 * without repeating findViewById.
 */
class EventRowHolder(itemView: View) {
    private val headerView: TextView = itemView.findViewById(R.id.header_text_view)
    private val contentView: TextView = itemView.findViewById(R.id.content_text_view)
    private val iconView: ImageView = itemView.findViewById(R.id.icon_image_view)

    fun bind(item: CalendarAdapter.EventItem) {
        headerView.text = item.title
        val summary: CharSequence? = item.description
        // Both branches set visibility, so a reused row never keeps an earlier item's description
        // or visibility state.
        if (!summary.isNullOrEmpty()) {
            contentView.visibility = View.VISIBLE
            contentView.text = summary
        } else {
            contentView.visibility = View.GONE
        }
        ImageViewCompat.setImageTintList(
                iconView,
                ColorStateList.valueOf(item.color)
        )
    }
}

package app.weather

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.HourlyWeatherDataPoint
import dralalio.launcher.util.DrawableUtils

/** The agenda's weather strip: one tile per hour, rain spell, sunrise and sunset, in time order. */
class HourlyWeatherAdapter(private val context: Context) : RecyclerView.Adapter<HourlyWeatherAdapter.ItemViewHolder>() {

    private var items: List<Item> = emptyList()

    /**
     * A tile: [text] (its time) over the icon and [info] (temperature, rain); [atStart] marks the first of a span
     * (the first ahead of now, the first of tomorrow) with a divider. [hourly] is the hour's forecast, if an hour.
     */
    class Item(
        val time: Long,
        context: Context,
        iconRes: Int,
        val text: CharSequence,
        val info: CharSequence,
        val hourly: HourlyWeatherDataPoint? = null,
    ) {
        // The drawable is resolved once, when the tile is made.
        val icon: Drawable = DrawableUtils.getDrawable(context, iconRes)
        var atStart = false
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<Item>) {
        this.items = items
        // The whole list is replaced, so every tile is bound again.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.calendar_tile_weather_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // The first tile never shows a divider, even when it starts a span.
        holder.divider.visibility = if (item.atStart && position != 0) View.VISIBLE else View.GONE
        holder.timeText.text = item.text
        holder.iconView.setImageDrawable(item.icon)
        holder.infoText.text = item.info
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val divider: View = view.findViewById(R.id.divider_view)
        val timeText: TextView = view.findViewById(R.id.header_text_view)
        val iconView: ImageView = view.findViewById(R.id.icon_image_view)
        val infoText: TextView = view.findViewById(R.id.content_text_view)
    }
}

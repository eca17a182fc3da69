package dralalio.launcher.purchase

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import app.weather.ItemAdapter
import app.weather.ItemModelAdapter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.SwitchCaseException
import java.text.DecimalFormat
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProLockedAdapter(
    private val repository: LauncherContext,
    private val listener: BaseActivity
) : ItemModelAdapter<ProLockedAdapter.Tile>(Tile::class.java) {

    override val context: Context = repository.appContext

    fun addTiles(list: List<Tile>) {
        items.addAll(list)
    }

    override fun createViewHolder(view: View, i: Int): BoundViewHolder<out Tile> {
        return when (i) {
            R.layout.purchase_tile_bullet_point -> BulletPointViewHolder(view)
            R.layout.purchase_tile_promotion -> PromotionViewHolder(view)
            R.layout.purchase_tile_headline -> HeadlineViewHolder(view)
            R.layout.purchase_tile_button -> ButtonViewHolder(view)

            else -> throw SwitchCaseException(i)
        }
    }

    enum class TileKind {
        BENEFIT,
        INFO,
        WIP
    }

    abstract class Tile(private val priority: Int) : ItemAdapter.SortableItem<Tile> {

        override fun compareTo(other: Tile): Int {
            return priority.compareTo(other.priority)
        }

        override fun isContentSame(item: Tile): Boolean {
            return true
        }

        override fun getItemType(): Int {
            return R.layout.purchase_tile_default
        }
    }

    class BulletPointTile(
        priority: Int,
        val text: CharSequence,
        val kind: TileKind
    ) : Tile(priority) {

        override fun isSameItem(item: Tile): Boolean {
            return item is BulletPointTile
                    && item.text == text
                    && item.kind == kind
        }

        override fun getItemType(): Int {
            return R.layout.purchase_tile_bullet_point
        }
    }

    inner class BulletPointViewHolder(view: View) : BoundViewHolder<BulletPointTile>(view) {

        private val title: TextView = view.findViewById(R.id.header_text_view)
        private val iconImageView: ImageView = view.findViewById(R.id.icon_image_view)

        override fun onBind(tile: BulletPointTile) {
            title.text = tile.text

            val icon = when (tile.kind) {
                TileKind.BENEFIT -> R.drawable.ic_check_circle_24dp
                TileKind.WIP -> R.drawable.ic_clock_24dp
                TileKind.INFO -> R.drawable.ic_info_24dp
                else -> throw SwitchCaseException(tile.kind)
            }
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, icon))
        }
    }

    class PromotionTile(
        priority: Int,
        val title: CharSequence,
        val icon: Drawable,
        val endTimeMillis: Long
    ) : Tile(priority) {

        override fun isSameItem(item: Tile): Boolean {
            return item is PromotionTile
        }

        override fun getItemType(): Int {
            return R.layout.purchase_tile_promotion
        }
    }

    inner class PromotionViewHolder(view: View) : BoundViewHolder<PromotionTile>(view) {

        private val title: TextView = view.findViewById(R.id.promotion_title)
        private val subtitle: TextView = view.findViewById(R.id.promotion_subtitle)
        private val promotionIcon: ImageView = view.findViewById(R.id.promotion_image)

        private var timerJob: Job? = null

        private fun startCountdown(endTimeMillis: Long) {
            timerJob?.cancel()
            timerJob = listener.lifecycleScope.launch {
                while (true) {
                    // Counts down once per second and re-reads the clock every 100 ticks
                    var timeLeft = ((endTimeMillis - System.currentTimeMillis()) / 1000).coerceAtLeast(0)

                    repeat(100) {
                        val format = DecimalFormat("00")
                        val seconds = timeLeft % 60
                        val minutes = timeLeft / 60 % 60
                        val hours = timeLeft / 3600 % 24
                        val days = timeLeft / 86400

                        val countdownText = if (days > 3) {
                            "${format.format(days)}:${format.format(hours)}:${format.format(minutes)}:${format.format(seconds)}"
                        } else {
                            "${format.format(days * 24 + hours)}:${format.format(minutes)}:${format.format(seconds)}"
                        }
                        subtitle.text = context.getString(R.string.purchase_pro_offer_ends_in, countdownText)

                        if (timeLeft == 0L) {
                            return@launch
                        }

                        delay(1000)
                        timeLeft--
                    }
                }
            }
        }

        override fun onBind(tile: PromotionTile) {
            title.text = tile.title
            promotionIcon.setImageDrawable(tile.icon)
            startCountdown(tile.endTimeMillis)
        }
    }

    class HeadlineTile(
        priority: Int,
        val text: CharSequence
    ) : Tile(priority) {

        override fun isSameItem(item: Tile): Boolean {
            return item is HeadlineTile && item.text == text
        }

        override fun getItemType(): Int {
            return R.layout.purchase_tile_headline
        }
    }

    inner class HeadlineViewHolder(view: View) : BoundViewHolder<HeadlineTile>(view) {

        private val title: TextView = view.findViewById(R.id.header_text_view)

        override fun onBind(tile: HeadlineTile) {
            title.text = tile.text
        }
    }

    class ButtonTile(
        priority: Int,
        val text: CharSequence,
        val onClick: (view: View) -> Unit
    ) : Tile(priority) {

        override fun isSameItem(item: Tile): Boolean {
            return item is ButtonTile && item.text == text
        }

        override fun getItemType(): Int {
            return R.layout.purchase_tile_button
        }
    }

    inner class ButtonViewHolder(view: View) : BoundViewHolder<ButtonTile>(view) {

        private val title: TextView = view.findViewById(R.id.header_text_view)

        init {
            val iconImageView: ImageView = view.findViewById(R.id.icon_image_view)

            bindClickListener(
                this,
                itemView,
                PurchaseDialogAcknowledgeAction
            )

            title.paintFlags = title.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        override fun onBind(tile: ButtonTile) {
            title.text = tile.text
        }
    }
}

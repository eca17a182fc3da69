/*
 * Bottom sheet that lists a selection model's tiles, with an optional small icon beside the title.
 * Tiles are loaded only after the open transition ends. When the views are removed, the model's
 * completion callback receives the adapter's selected ids, except when a single-selection sheet is
 * closed before the adapter's first callback runs.
 */
package dralalio.launcher.dialog

import android.view.View
import android.widget.ImageView
import dralalio.launcher.R

class ImageListDialog<ItemId>(
    activity: DialogHost, model: SelectionSheet<ItemId>
) : RecyclerSheetDialog<SelectionSheet<ItemId>>(activity, model, model.getTitle(), model.isShowProBadge()) {

    /**
     * Starts true only for single selection, and the adapter's first callback clears it; while it
     * is true, removeViews skips the completion callback.
     */
    internal var reloadPending = model.isSingleSelection()
    private val smallImageView = getSheet().findViewById<ImageView>(R.id.small_image_view)
    private val adapter = model.createAdapter(
        {
            reloadPending = false
            if (model.isSingleSelection()) {
                detachModel()
            }
        }, {
            detachModel()
        }, appCore
    )

    init {
        model.getIcon()?.let { icon ->
            smallImageView.visibility = View.VISIBLE
            if (!model.isIconTinted()) {
                smallImageView.imageTintList = null
            }
            smallImageView.setImageDrawable(icon)
        } ?: run {
            smallImageView.visibility = View.GONE
        }
        recyclerView.adapter = adapter
    }

    override fun shouldSettle() = !model.isCompact()

    override fun onTransitionEnd() {
        super.onTransitionEnd()
        // An empty filtered list leaves the adapter's items untouched.
        if (model.getFilteredTiles().isNotEmpty()) {
            adapter.setItems(model.getFilteredTiles())
        }
    }

    override fun removeViews() {
        super.removeViews()
        if (!reloadPending) {
            model.getOnComplete()?.invoke(adapter.selectedIds())
        }
    }
}

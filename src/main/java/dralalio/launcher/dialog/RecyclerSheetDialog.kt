/*
 * Bottom sheet whose content is a vertical list, with an optional title, a header view that is
 * marked selected once the list scrolls away from its top, and a pro badge shown on request. The
 * secondary constructor turns a string resource id into the title text.
 */
package dralalio.launcher.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import app.weather.setVisibleIf

open class RecyclerSheetDialog<Model : DialogModel>(
    activity: DialogHost,
    model: Model,
    title: CharSequence,
    showProBadge: Boolean
) : BottomSheetDialog<Model>(activity, model, R.layout.dialog_sheet_recycler_view) {

    /**
     * A header of 0 means no resource, which gives an empty title and so hides the header text.
     */
    constructor(
        activity: DialogHost,
        model: Model,
        header: Int = 0,
        pro: Boolean = false
    ) : this(activity, model, if (header != 0) activity.uiController.getString(header) else "", pro)

    private val headerText = getSheet().findViewById<TextView>(R.id.header_text_view)
    protected val recyclerView = getSheet().findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Nullable lookups: layouts without a header view or pro badge skip the scroll listener and
     * the badge setup.
     */
    private val headerView = getSheet().findViewById<View?>(R.id.header_view)
    private val proBadge = getSheet().findViewById<View?>(R.id.pro_badge)

    override fun getSheetView(): View = recyclerView

    override fun shouldSettle() = false

    init {
        val bottomButton = getSheet().findViewById<TextView>(R.id.bottom_button)
        recyclerView.layoutManager = LinearLayoutManager(ui)
        if (title.isNotEmpty()) {
            headerText.visibility = View.VISIBLE
            headerText.text = title
        } else {
            headerText.visibility = View.GONE
        }
        if (headerView != null) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateHeaderSelected()
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            })
        }
        if (proBadge != null) {
            proBadge.setVisibleIf(showProBadge)
        }
    }

    internal fun updateHeaderSelected() {
        // canScrollVertically(-1) is true when content lies above the viewport, so the header is
        // selected whenever the list is not at its top.
        headerView?.isSelected = recyclerView.canScrollVertically(-1)
    }
}

package app.weather

import android.view.View
import dralalio.launcher.core.LauncherContext

/** The card of a tip on the home screen: icon, text and an optional button label; a tap runs the action. */
class GridSnapshot(
    val host: DialogHost,
    private val titleResId: Int,
    private val buttonLabelResId: Int = 0,
    private val iconResId: Int = 0,
    override val type: Placement = Placement.INFO,
    private val clickAction: (GridSnapshot, View) -> Unit
) : ListItem(host.app, 3), HsiActionListener {

    /** What a card needs from where it is shown: the launcher and the registration of its tip. */
    class DialogHost(val app: LauncherContext, val registration: Registration)

    fun getEvent(): OnboardingType = host.registration.event

    /** Each tip has its own place among the tips, that of its type. */
    override val order: Int get() = getEvent().ordinal

    fun getCondition(): Condition = host.registration.condition

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        // Throws IllegalArgumentException when bound to any other kind of tile.
        require(holder is HomeTileAdapter.InfoTile)
        holder.headerTextView.setText(titleResId)
        holder.iconImageView.setImageResource(iconResId)
        // A label of 0 means no button, so the button is hidden.
        if (buttonLabelResId != 0) {
            holder.action1TextView.setText(buttonLabelResId)
            holder.action1TextView.visibility = View.VISIBLE
        } else {
            holder.action1TextView.visibility = View.GONE
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        // The action runs first, so the condition is checked on the state it leaves.
        clickAction(this, view)
        // the tip stays only while its condition still holds
        host.app.scheduler.updateRegistration(getEvent(), getCondition())
    }
}

/** The name the tips' callers also use for [GridSnapshot]. */
typealias OnboardingDialog = GridSnapshot

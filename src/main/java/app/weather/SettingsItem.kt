package app.weather

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.DialogOptions
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.R
import dralalio.launcher.settings.SettingsScreen

/**
 * The settings page shown on the settings screen: the title and rows of [state]. A tap on a row opens the page of the
 * controller's child with the row's key, or else works the row (a switch flips); Back returns to the page this one
 * was opened from.
 */
open class SettingsItem(protected val screen: SettingsScreen, val state: State) {

    /** A page: its [controller] and the [preference] it built; [parent] is the page it was opened from. */
    class State(val controller: PreferenceController, val preference: Preference, val parent: State? = null)

    /**
     * The UI controller serves both as the context and for finding the views.
     */
    private val activity = screen.uiController
    private val titleView: TextView = activity.findViewById(R.id.settings_title)
    private val list: RecyclerView = activity.findViewById(R.id.settings_list)
    private val adapter = RowAdapter()

    fun bind() {
        titleView.text = state.preference.title
        // The layout manager is set once; bind runs again on every refresh.
        if (list.layoutManager == null) {
            list.layoutManager = LinearLayoutManager(activity)
        }
        // A row that asks to be redrawn updates only its own position.
        state.preference.items.forEachIndexed { position, item ->
            item.onRebind = { adapter.notifyItemChanged(position) }
        }
        list.adapter = adapter
    }

    fun unbind() {
        for (item in state.preference.items) {
            // Cleared so rows of a page that was left no longer notify this adapter.
            item.onRebind = null
        }
        // The list is cleared only if it still holds this page's adapter; a newer page may already
        // own it.
        if (list.adapter === adapter) {
            list.adapter = null
        }
    }

    /** Reads the rows' values again and shows them. */
    fun refresh() {
        // Values are read before binding so the rows show what is stored.
        state.preference.load()
        bind()
    }

    /** Returns to the page this one was opened from; false on the first page. */
    fun canGoBack(): Boolean {
        val parent = state.parent ?: return false
        // The parent's values are read again, since a child page may have changed them.
        parent.preference.load()
        screen.viewModel.onStateChanged(parent)
        return true
    }

    private fun onRowClick(item: de.Maxr1998.modernpreferences.Preference, view: View) {
        // A row whose key names a child controller opens that page; any other row handles the
        // click itself.
        val page = state.controller.findChildByKey(item.key)
        if (page == null) {
            item.onClick(view)
            return
        }
        // The child keeps this state as its parent, which canGoBack returns to.
        val child = State(page, page.buildPreference(Preference.Host(activity)), state)
        child.preference.load()
        screen.viewModel.onStateChanged(child)
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: View = view.findViewById(R.id.icon_image_view)
        val title: TextView = view.findViewById(R.id.header_text_view)
        val summary: TextView = view.findViewById(R.id.secondary_text_view)
        val switch: CompoundButton = view.findViewById(R.id.compound_button)
    }

    private inner class RowAdapter : RecyclerView.Adapter<RowHolder>() {

        override fun getItemCount() = state.preference.items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.dialog_sheet_tile_switch, parent, false)
        )

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val item = state.preference.items[position]
            // One layout serves every row: the icon is never shown, the switch only for two-state
            // rows.
            holder.icon.isVisible = false
            holder.title.text = item.title
            holder.title.maxLines = DialogOptions.Config.titleMaxLines
            holder.summary.text = item.summary
            holder.summary.maxLines = DialogOptions.Config.summaryMaxLines
            holder.summary.isVisible = item.summary != null
            holder.switch.isVisible = item is TwoStatePreference
            // Only switch rows set checked; other rows leave the recycled switch's state, hidden.
            if (item is TwoStatePreference) {
                holder.switch.isChecked = item.checked
            }
            // The listener is set on every bind, since views are recycled across rows.
            holder.itemView.setOnClickListener { onRowClick(item, it) }
        }
    }
}

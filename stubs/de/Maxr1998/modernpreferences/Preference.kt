// Stands in for ModernAndroidPreferences' de.Maxr1998.modernpreferences.Preference (the library is not served): a row
// of a settings screen with its key, title and summary, stored in the preferences its screen attaches it to. Where the
// library has PreferenceScreen and PreferencesAdapter, the launcher's own app.weather.Preference and SettingsItem
// hold and show the rows: they attach a row with attach() and redraw it through onRebind.
package de.Maxr1998.modernpreferences

import android.content.SharedPreferences
import android.view.View

open class Preference(val key: String) {
    var title: CharSequence = ""
    var summary: CharSequence? = null

    /** The preferences the row's value is stored in, once its screen has attached it. */
    protected var prefs: SharedPreferences? = null
        private set

    /** Redraws the row; set by the list that shows it. */
    var onRebind: (() -> Unit)? = null

    /** Attaches the row to its screen's preferences and reads its value from them. */
    fun attach(prefs: SharedPreferences?) {
        this.prefs = prefs
        onAttach()
    }

    protected open fun onAttach() {}

    fun requestRebind() {
        onRebind?.invoke()
    }

    /** The row was tapped. */
    open fun onClick(view: View) {}
}

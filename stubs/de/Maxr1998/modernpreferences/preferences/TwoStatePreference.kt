// Stands in for ModernAndroidPreferences' de.Maxr1998.modernpreferences.preferences.TwoStatePreference (the library
// is not served): an on/off row stored as a boolean under its key. A change, by a tap or by setting [checked], is
// first put to [checkedChangeListener], which can refuse it by returning false; the listener gets the row's view on a
// tap and null otherwise (the library hands its view holder).
package de.Maxr1998.modernpreferences.preferences

import android.view.View
import androidx.core.content.edit
import de.Maxr1998.modernpreferences.Preference

abstract class TwoStatePreference(key: String) : Preference(key) {
    private var checkedInternal = false

    var checked: Boolean
        get() = checkedInternal
        set(value) {
            if (value != checkedInternal) updateState(null, value)
        }

    var checkedChangeListener: OnCheckedChangeListener? = null

    override fun onAttach() {
        checkedInternal = prefs?.getBoolean(key, false) ?: false
    }

    override fun onClick(view: View) {
        updateState(view, !checkedInternal)
    }

    private fun updateState(view: View?, new: Boolean) {
        if (checkedChangeListener?.onCheckedChanged(this, view, new) != false) {
            prefs?.edit { putBoolean(key, new) }
            checkedInternal = new
        }
        // Redrawn either way, so that a refused tap shows the old state again.
        requestRebind()
    }

    fun interface OnCheckedChangeListener {
        /** Returns false to refuse the change to [checked]. */
        fun onCheckedChanged(preference: TwoStatePreference, view: View?, checked: Boolean): Boolean
    }
}

/*
 * Callback that receives each new settings state, including the controller to show.
 */
package dralalio.launcher.settings

import app.weather.SettingsItem

interface SettingsStateListener {
    fun onStateChanged(state: SettingsItem.State)
}

package app.weather

import dralalio.launcher.R

/** The weather settings: the switch (a Pro feature), a preview of the glance, and the place and units to use. */
internal class WeatherDialogs(val manager: WeatherManager) {

    fun show() {
        val core = manager.core
        // Read once per show: the binder and the purchase action get this value, not later
        // changes.
        val enabled = manager.preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
        core.dialogManager.show {
            setTitleRes(R.string.pref_weather)
            setNeutralButton(R.layout.dialog_content_weather, WeatherDialogBinder(this@WeatherDialogs, enabled))
            setPurchaseAction(core.purchaseManager, enabled, WeatherRefreshAction(this@WeatherDialogs), WeatherToggleListener(this@WeatherDialogs))
        }
    }
}

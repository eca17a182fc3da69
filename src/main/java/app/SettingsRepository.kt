package app

import app.weather.Preference
import app.weather.PreferenceController
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2

/** The first page of the launcher's settings: a row for each page under it, which the row opens. */
class SettingsRepository(core: LauncherApplication2) : PreferenceController(core, KEY) {

    override fun title(): String = context.getString(R.string.pref_title)

    override fun buildPreference(builder: Preference.Builder): Preference {
        builder.title = title()
        for (page in allChildren()) {
            builder.addPreferenceItem(de.Maxr1998.modernpreferences.Preference(page.key).apply { title = page.title() })
        }
        return builder.build()
    }

    companion object {
        const val KEY = "settings"
    }
}

package common

import app.weather.AppUsageRecord

/** The name the shortcut code also uses for a launcher item, [AppUsageRecord]. */
typealias LauncherItem = AppUsageRecord

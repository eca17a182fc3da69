/*
 * Maps the launcher's current screen state to a fixed string key; on the home screen, the kind of
 * list item is also taken into account.
 */
package app.weather

import dralalio.launcher.core.LauncherContext

object ScreenKeyProvider {
    // Returns a key for the current screen; on the home screen it also reflects the kind of item.
    fun screenKey(app: LauncherContext, item: ListItem): String {
        // The screen state is read on every call, so the same item gets a different key once the
        // launcher switches screens.
        val config = app.screens.currentState
        return when (config) {
            ScreenConfig.HOME -> {
                when (item) {
                    is GridSnapshot -> "home_tutorial"
                    is HsiActionListener -> {
                        // Only HsiActionListener items are split by placement; for example,
                        // MUSIC_PLAYER gives home_media, and unlisted placements give home_misc.
                        when (item.type) {
                            Placement.PINNED -> "home_favorite"
                            Placement.MOST_USED -> "home_prediction"
                            Placement.MUSIC_PLAYER,
                            Placement.MUSIC -> "home_media"

                            Placement.CLOCK -> "home_clock"
                            Placement.MOST_USED_INFO,
                            Placement.INFO -> "home_warning"

                            else -> "home_misc"
                        }
                    }

                    else -> "home_misc"
                }
            }

            ScreenConfig.ALL -> "all"
            ScreenConfig.BLACKLIST -> "blacklist"
            // Any screen state other than the four named here gives unknown.
            ScreenConfig.SEARCH -> "search"
            else -> "unknown"
        }
    }
}

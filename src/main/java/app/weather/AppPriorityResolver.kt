/*
 * Ranks a shortcut target as an integer. A place in the given entries list beats a known package,
 * which beats matching capacity masks, which beats being verified; an unverified target with none
 * of these gets 0.
 */
package app.weather

import dralalio.launcher.util.LauncherUtil

public class AppPriorityResolver(private val entries : List<ShortcutTarget>) {

    public fun getPriority(item : ShortcutTarget, capacity : Long, verified : Boolean) : Int {

        if (entries.isNotEmpty()) {
            val idx = entries.indexOf(item)
            // Listed items score from 3 upward by position, so the first entry gets 3 and the
            // fifth gets 7, and a later entry outranks an earlier one.
            if (idx >= 0) { return idx + 3 }
        }

        if (item.packageName in knownApps) { return 2 }

        // A zero capacity skips both mask checks. Otherwise every bit of one mask must be set, not
        // just some of them.
        if (capacity != 0L) {
            if ((capacity and 6299456L) == 6299456L) { return 2 }
            if ((capacity and 458752L) == 458752L) { return 2 }
        }

        return if (verified) 1 else 0
    }

    companion object {

        private val knownAppsLazy: Lazy<Set<String>> = LauncherUtil.toLazy {
            setOf<String>(
                "com.google.android.apps.photos",
                "com.google.android.apps.maps",
                "com.google.android.gm",
                "com.google.android.deskclock",
                "com.whatsapp",
                "com.facebook.orca",
                "com.google.android.youtube",
                "com.spotify.music",
                "com.instagram.android",
                "com.snapchat.android",
                "com.viber.voip",
                "com.twitter.android",
                "com.google.android.music",
                "com.google.android.calendar",
                "com.netflix.mediaclient",
                "bbc.iplayer.android"
            )
        }

        private val knownApps: Set<String>
            get() {
                return knownAppsLazy.value
            }

    }
}

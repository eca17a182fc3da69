package dralalio.launcher.util

import android.app.SearchManager
import android.content.Context
import android.content.Intent

/** The Google app's entry points that the FAB opens by default: search, Assistant and Discover. */
object GoogleAssistantLauncher {
    private const val GOOGLE_APP = "com.google.android.googlequicksearchbox"

    fun openSearch(context: Context) {
        // Pinned to the Google app; without it, search fails to start.
        start(context, Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH).setPackage(GOOGLE_APP))
    }

    fun openAssistant(context: Context) {
        // Not pinned to a package: whichever app handles voice commands opens.
        start(context, Intent(Intent.ACTION_VOICE_COMMAND))
    }

    fun openDiscover(context: Context) {
        start(context, Intent(Intent.ACTION_MAIN).setClassName(GOOGLE_APP, "$GOOGLE_APP.SearchActivity"))
    }

    private fun start(context: Context, intent: Intent) {
        // NEW_TASK lets a non-activity context start it. Null means there is no source view to
        // open from.
        LauncherUtil.startActivityWithAnimation(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
    }
}

/*
 * Shows the Play in-app review flow, limited to once a week by a timestamp in SharedPreferences
 * and gated by a remote config flag. It first requests review info, then, through the dispatcher's
 * activity, launches the flow, saves the time and attaches the optional callback.
 */
package app.weather

import android.content.Context
import android.content.SharedPreferences
import common.ActivityResultDispatcher
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.util.LauncherUtil
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

class RatePromptManager(
    private val holder: ActivityResultDispatcher,
    private val context: Context,
    private val preferences: SharedPreferences,
    private val settings: RemoteConfigManager
) {

    private val cachedReviewManager: ReviewManager by LauncherUtil.toLazy {
        ReviewManagerFactory.create(context)
    }

    fun showRatePrompt(callback: (() -> Unit)? = null, force: Boolean = false) {
        val now = System.currentTimeMillis()

        // Prompt at most once a week unless forced
        if (now - preferences.getLong("dralalio.launcher.key.LAST_RATE_PROMPT_SHOWN_DATE", 0) < WEEK && !force)
            return

        // The force flag skips only the weekly check, never this remote flag.
        if (settings.getBoolean("show_rate_prompt") != true)
            return

        val request = cachedReviewManager.requestReviewFlow()

        request.addOnCompleteListener { task ->
            if (!task.isSuccessful)
                return@addOnCompleteListener

            holder.withActivity { activityRef ->
                val activity = activityRef.get() ?: return@withActivity
                val reviewInfo = task.result
                val flow = cachedReviewManager.launchReviewFlow(activity, reviewInfo)

                with (preferences.edit()) {
                    // Saves the time taken at the start of the call, before the flow finishes.
                    putLong("dralalio.launcher.key.LAST_RATE_PROMPT_SHOWN_DATE", now)
                    apply()
                }

                callback?.apply {
                    // The callback waits for the launched flow to complete.
                    flow.addOnCompleteListener {
                        this.invoke()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Seven days in milliseconds: 604,800,000.
         */
        private const val WEEK = 1000L * 60 * 60 * 24 * 7
    }
}

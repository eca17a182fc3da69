/*
 * Builds a plain-text diagnostic report of the notifications the NotificationListener can see,
 * headed by a disclaimer and basic device details. The report is built once by the dump
 * initializer, so it is a snapshot from construction time and is not refreshed later. Each
 * notification goes through appendNotification, which writes its package, title, text, priority,
 * category, all extras and set flags, and, when feature flags allow, ranking details read into one
 * shared Ranking object.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags

class NotificationLogger(private val context: Context, private val listener: NotificationListener) {
    /**
     * Must stay declared above dump, because dump's initializer runs buildDump, which reaches this
     * field through appendNotification; in the reverse order it would still be unset.
     */
    private val ranking: NotificationListenerService.Ranking = NotificationListenerService.Ranking()
    val dump: String = buildDump()

    private fun buildDump(): String {
        val builder = StringBuilder()

        var allNotifs: Array<StatusBarNotification> = emptyArray()
        try {
            // Any failure reading active notifications is swallowed and the empty array is kept,
            // so the report still has its header with a count of 0.
            allNotifs = listener.activeNotifications
        } catch (e: Exception) {
        }
        builder.append(context.getString(R.string.dialog_notif_log_disclaimer))
                .append('\n')
                .append("\nDevice: ")
                .append(Build.PRODUCT)
                .append("\nManufacturer: ")
                .append(Build.BRAND)
                .append("\nAndroid version: ")
                .append(Build.VERSION.SDK_INT)
                .append("\nNo. of visible notifications: ")
                .append(allNotifs.size)
                .append('\n')
                .append('\n')
        for (notif in allNotifs) {
            appendNotification(notif, builder)
        }
        return builder.toString()
    }

    private fun appendNotification(sbn: StatusBarNotification?, d: StringBuilder) {
        // A null notification is skipped without output, but one without extras still leaves an
        // "extras are null" line.
        if (sbn == null) return
        val n: Notification = sbn.notification ?: return
        val e: Bundle? = n.extras
        if (e == null) {
            d.append("extras are null\n")
            return
        }
        d.append(sbn.packageName)
        val l: CharSequence? = e.getCharSequence(Notification.EXTRA_TITLE)
        // Title and text join the package line only when non-empty, e.g. "pkg - Title - Body".
        if (!TextUtils.isEmpty(l)) {
            d.append(" - ")
                    .append(l)
        }
        val t: CharSequence? = e.getCharSequence(Notification.EXTRA_TEXT)
        if (!TextUtils.isEmpty(t)) {
            d.append(" - ")
                    .append(t)
        }
        // Low priority means exactly PRIORITY_MIN or PRIORITY_LOW; PRIORITY_DEFAULT and above
        // print false.
        d.append('\n')
                .append("prio: ")
                .append(n.priority)
                .append("\n")
                .append("has low priority: ")
                .append(n.priority == Notification.PRIORITY_MIN || n.priority == Notification.PRIORITY_LOW)
                .append('\n')
                .append("cat: ")
                .append(n.category)
                .append('\n')
        // The text is written again on its own line whenever it is non-null, even when it is empty
        // and was left off the package line.
        t?.let {
            d.append("text: ")
                    .append(it)
                    .append('\n')
        }
        for (key in e.keySet()) {
            // Every extra is printed through toString, title and text included; a null value
            // prints as "null".
            d.append(key).append(": ").append(e[key].toString()).append('\n')
        }
        val flags: Int = n.flags
        // Each flag is tested on its own, so one notification can produce several flag lines or
        // none.
        if (flags and Notification.FLAG_SHOW_LIGHTS != 0) {
            d.append("show_lights").append('\n')
        }
        if (flags and Notification.FLAG_ONGOING_EVENT != 0) {
            d.append("ongoing_event").append('\n')
        }
        if (flags and Notification.FLAG_INSISTENT != 0) {
            d.append("insistent").append('\n')
        }
        if (flags and Notification.FLAG_ONLY_ALERT_ONCE != 0) {
            d.append("only_alert_once").append('\n')
        }
        if (flags and Notification.FLAG_AUTO_CANCEL != 0) {
            d.append("auto_cancel").append('\n')
        }
        if (flags and Notification.FLAG_NO_CLEAR != 0) {
            d.append("no_clear").append('\n')
        }
        if (flags and Notification.FLAG_FOREGROUND_SERVICE != 0) {
            d.append("foreground_service").append('\n')
        }
        if (flags and Notification.FLAG_HIGH_PRIORITY != 0) {
            d.append("high_priority").append('\n')
        }
        if (flags and Notification.FLAG_LOCAL_ONLY != 0) {
            d.append("local_only").append('\n')
        }
        if (flags and Notification.FLAG_GROUP_SUMMARY != 0) {
            d.append("group_summary").append('\n')
        }

        // ranking
        if (FeatureFlags.rankingDump && listener.matchesCurrentRanking(sbn, ranking)) {
            d.append("show: ")
                    .append(ranking.canShowBadge())
                    .append('\n')
                    .append("filter: ")
                    .append(ranking.matchesInterruptionFilter())
                    .append('\n')
                    .append("imp. expl.: ")
                    .append(ranking.importanceExplanation)
                    .append('\n')
            val importance: Int = ranking.importance
            // The low-importance check covers IMPORTANCE_MIN and anything lower, such as
            // IMPORTANCE_NONE.
            d.append("importance: ")
                    .append(importance)
                    .append('\n')
                    .append("low importance: ")
                    .append(importance <= NotificationManager.IMPORTANCE_MIN)
                    .append('\n')
            if (FeatureFlags.sentimentDump) {
                val sentiment: Int = ranking.getUserSentiment()
                d.append("sentiment: ")
                // A sentiment outside the three known constants is printed as its raw integer.
                when (sentiment) {
                    NotificationListenerService.Ranking.USER_SENTIMENT_POSITIVE -> d.append("positive")
                    NotificationListenerService.Ranking.USER_SENTIMENT_NEUTRAL -> d.append("neutral")
                    NotificationListenerService.Ranking.USER_SENTIMENT_NEGATIVE -> d.append("negative")
                    else -> d.append(sentiment)
                }
                d.append('\n')
            }
        }
        // A blank line ends each notification's section.
        d.append('\n')
    }
}

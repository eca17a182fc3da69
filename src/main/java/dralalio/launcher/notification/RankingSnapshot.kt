/*
 * Copies ranking fields once at construction, so snapshots can later be compared by value to
 * detect a ranking change. Smart replies and smart actions count only by list size in equals and
 * hashCode, so their contents never affect equality. When the channel flag is off, importance is
 * derived from the notification's legacy priority instead of the ranking.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.util.FeatureFlags

/**
 * Immutable capture of the ranking fields read from a [NotificationListenerService.Ranking].
 *
 * Fields are feature-flag gated; when a flag is off the field falls back to a default value.
 */
class RankingSnapshot(notification: StatusBarNotification, ranking: NotificationListenerService.Ranking) {

    val showBadge: Boolean = if (FeatureFlags.channelRanking) ranking.canShowBadge() else true
    val suspended: Boolean = if (FeatureFlags.extendedRanking) ranking.isSuspended else false
    /**
     * Read without any flag check, unlike the other fields.
     */
    private val matchesInterruptionFilter: Boolean = ranking.matchesInterruptionFilter()
    /**
     * ranking.channel is read only when its flag is on.
     */
    val channelId: String? = if (FeatureFlags.channelRanking) ranking.channel.id else null
    val parentChannelId: String? = if (FeatureFlags.parentChannelRanking) ranking.channel.parentChannelId else null
    private val channelName: CharSequence? = if (FeatureFlags.channelRanking) ranking.channel.name else null
    private val userSetImportance: Boolean = if (FeatureFlags.smartRanking) ranking.channel.hasUserSetImportance() else false
    private val userSentiment: Int? = if (FeatureFlags.extendedRanking) ranking.userSentiment else null
    /**
     * A null list from the ranking becomes an empty list, so the size checks below never see null.
     */
    val smartReplies: List<CharSequence> =
        if (FeatureFlags.smartRanking) ranking.smartReplies ?: emptyList() else emptyList()
    val smartActions: List<Notification.Action> =
        if (FeatureFlags.smartRanking) ranking.smartActions ?: emptyList() else emptyList()
    /**
     * For example, with the channel flag off, a notification with PRIORITY_HIGH gets
     * IMPORTANCE_HIGH through toImportance.
     */
    val importance: Int = if (FeatureFlags.channelRanking) ranking.importance
        else toImportance(notification.notification.priority)

    /**
     * Folds the same fields that equals checks, with lists adding only their sizes, so equal
     * snapshots always hash alike; a null sentiment adds 0, like a sentiment of 0.
     */
    override fun hashCode(): Int {
        var result = showBadge.hashCode()
        result = result * 31 + suspended.hashCode()
        result = result * 31 + matchesInterruptionFilter.hashCode()
        result = result * 31 + (channelId?.hashCode() ?: 0)
        result = result * 31 + (parentChannelId?.hashCode() ?: 0)
        result = result * 31 + (channelName?.hashCode() ?: 0)
        result = result * 31 + userSetImportance.hashCode()
        result = result * 31 + (userSentiment ?: 0)
        result = result * 31 + smartReplies.size
        result = result * 31 + smartActions.size
        result = result * 31 + importance
        return result
    }

    /**
     * The cheap list-size checks come first, and list contents are never compared, so two
     * snapshots with different replies of the same count can be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RankingSnapshot) return false
        if (smartActions.size != other.smartActions.size) return false
        if (smartReplies.size != other.smartReplies.size) return false
        if (showBadge != other.showBadge) return false
        if (suspended != other.suspended) return false
        if (matchesInterruptionFilter != other.matchesInterruptionFilter) return false
        if (channelId != other.channelId) return false
        if (parentChannelId != other.parentChannelId) return false
        if (channelName != other.channelName) return false
        if (userSetImportance != other.userSetImportance) return false
        if (userSentiment != other.userSentiment) return false
        return importance == other.importance
    }

    companion object {
        // Maps a legacy notification priority to a channel importance level.
        fun toImportance(priority: Int): Int {
            // PRIORITY_HIGH and PRIORITY_MAX both give IMPORTANCE_HIGH; PRIORITY_MIN and any
            // unknown value give IMPORTANCE_MIN.
            return when (priority) {
                Notification.PRIORITY_DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
                Notification.PRIORITY_HIGH, Notification.PRIORITY_MAX -> NotificationManager.IMPORTANCE_HIGH
                Notification.PRIORITY_LOW -> NotificationManager.IMPORTANCE_LOW
                else -> NotificationManager.IMPORTANCE_MIN
            }
        }
    }

}

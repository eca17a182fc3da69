/*
 * Wraps one posted status bar notification and its ranking snapshot, and derives the values the
 * launcher uses to filter, order and draw it. At construction it computes a priority level from 0
 * to 3 out of the template, channel ranking, flags and category; isShowable, isBigTemplate and
 * isConversation all read that level. Ordering starts in isSortsAfter, which compares group names
 * and summary status and then falls through to isHigherRankThan and compareRank. Drawing needs
 * getOrCreateState to store a presenter before bind runs, because bind applies theme, title, icons
 * and chips from that shared presenter. Equality and hashing go by the notification key alone,
 * while isSameNotification also checks post time and ranking.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.View

import androidx.core.text.PrecomputedTextCompat
import androidx.core.view.get

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.ActivityLaunchUtil
import app.weather.DeviceFlags
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.LauncherUtil

import app.weather.ActionFallback
import app.weather.AppConfig
import app.weather.HomeTileAdapter
import androidx.core.content.ContextCompat
import lib.StatusBarNotificationAccent
import app.weather.ThemeUtils
import app.weather.resolveAttributeData
import app.weather.screenRect
import app.weather.setChildViewCount

import com.google.android.material.chip.Chip

import java.util.concurrent.atomic.AtomicReference

/**
 * The primary constructor takes the persons collection, which defaults to empty;
 * createConversationCopy fills it with extracted actions through the secondary constructor below.
 */
class NotificationItem(
    val context: Context,
    private val sbn: StatusBarNotification,
    val channelInfo: RankingSnapshot,
    private val persons: Collection<NotificationAction> = emptyList()
) {
    val wrapper = AppConfig(sbn)
    private val notification = sbn.notification
    val extras: Bundle = notification.extras
    val category: String? = notification.category
    val templateType: String? = extras.getString(Notification.EXTRA_TEMPLATE)
    /**
     * The key's hash is cached once, since sbn never changes; hashCode, isSameKey and getMatches
     * compare it first so that most mismatches skip the string comparison.
     */
    private val hash = key.hashCode()
    /**
     * True only for a group summary: a non-null group together with FLAG_GROUP_SUMMARY; a plain
     * child of a group gives false.
     */
    private val grouped =
        notification.group != null && notification.flags and Notification.FLAG_GROUP_SUMMARY == Notification.FLAG_GROUP_SUMMARY
    /**
     * False whenever FLAG_ONGOING_EVENT is set; canDismiss refuses such items unless forced, and
     * isExpandable rejects them.
     */
    val isDismissible =
        notification.flags and Notification.FLAG_ONGOING_EVENT != Notification.FLAG_ONGOING_EVENT
    private val importance = channelInfo.importance
    /**
     * computePriority reads templateType, category, isDismissible, importance and channelInfo, so
     * every one of these must be declared above this line; declared below it, they would still
     * hold their default values when it runs.
     */
    private val priority = computePriority()
    /**
     * Built from this item on first read, through messagingState; Kotlin's default lazy is
     * synchronized, so only one instance is kept.
     */
    private val lazyMessagingState = lazy { MediaStyleCheck(this) }
    /**
     * Holds the presenter that bind and createConversationCopy work on; it is set only through
     * getOrCreateState.
     */
    private val stateRef = AtomicReference<NotificationPresenter>()
    /**
     * Only category "msg" can count: from P on the extras flag decides, on N through O the
     * presence of a conversation title is taken as a group conversation, and older versions give
     * false.
     */
    private val groupConversation: Boolean = if (category == "msg") {
        if (DeviceFlags.isAtLeastP) {
            extras.getBoolean("android.isGroupConversation")
        } else if (DeviceFlags.isAtLeastN) {
            extras.containsKey("android.conversationTitle")
        } else {
            false
        }
    } else {
        false
    }
    /**
     * True when any one of four signals is present: the MediaStyle template, the "transport"
     * category, a media session extra, or the custom-view flag; it is evaluated on the first read
     * of isMediaStyle.
     */
    private val lazyMediaStyle: Lazy<Boolean> = LauncherUtil.unsafeLazy {
        templateType == "android.app.Notification\$MediaStyle"
                || category == "transport"
                || extras.get("android.mediaSession") != null
                || extras.getBoolean("android.contains.customView", false)
    }

    /**
     * Set only by markRendered and never cleared here.
     */
    var isRendered = false
        private set

    val key: String
        get() = sbn.key

    val postTime: Long
        get() = sbn.postTime

    val group: String?
        get() = notification.group

    val `when`: Long
        get() = notification.`when`

    private val sortKey: String?
        get() = notification.sortKey

    val statusBarNotification: StatusBarNotification
        get() = sbn

    val rawNotification: Notification
        get() = notification

    val messagingState: MediaStyleCheck
        get() = lazyMessagingState.value

    val isMediaStyle: Boolean
        get() = lazyMediaStyle.value

    val isGrouped: Boolean
        get() = grouped

    val isGroupConversation: Boolean
        get() = groupConversation

    private val isAutoCancel: Boolean
        get() = notification.flags and Notification.FLAG_AUTO_CANCEL != 0

    /**
     * Returns the conversation title from the messaging state, or null when there is no
     * conversation metadata; bindSubtitle shows it in the time view.
     */
    private val categoryText: CharSequence?
        get() {
            val conversationMetadata = messagingState.conversationMetadata
            return conversationMetadata?.title
        }

    /**
     * Recomputed on every read from notification.color with the fixed arguments shown; getIconTint
     * treats a result of 0 as no accent.
     */
    val accentColor: Int
        get() = StatusBarNotificationAccent.get(
            notification.color,
            -1, true, 3.0
        )

    /**
     * Returns 0 for a non-null template outside sStyleClassNames, so a MediaStyle notification
     * gets 0 and is hidden by isShowable. Otherwise the level starts at 1 and rises only when the
     * channel shows badges, is not suspended, the item is dismissible and importance is not 1. It
     * then gives 3 for a parent channel id, 3 for "msg", and 2 for any category outside
     * importantCategories. For example, dismissible "social" at importance 3 gives 2, while
     * "promo" stays at 1.
     */
    private fun computePriority(): Int {
        val template = templateType
        var type = 1
        if (template != null && !sStyleClassNames.contains(template))
            return 0
        if (channelInfo.showBadge && !channelInfo.suspended) {
            val minImportance = importance == 1
            if (isDismissible && !minImportance) {
                if (channelInfo.parentChannelId != null)
                    return 3
                if (category == "msg") {
                    type = 3
                } else if (!importantCategories.contains(category)) {
                    type = 2
                }
            }
        }
        return type
    }

    /**
     * Re-themes only when the presenter's stored dark flag differs from the current theme, so
     * repeated binds in the same theme skip the work.
     */
    private fun applyTheme(context: Context, presenter: NotificationPresenter) {
        if (presenter.darkMode != ThemeUtils.isDark(context)) {
            applyThemeTo(context, presenter)
        }
    }

    /**
     * The dark flag comes from the passed context, but the dark chip color is resolved from the
     * item's own context. The icon is tinted with presenter.tintColors read after setTint, and a
     * missing app icon sets the tinted icon to null.
     */
    private fun applyThemeTo(
        context: Context,
        presenter: NotificationPresenter
    ) {
        val dark = ThemeUtils.isDark(context)
        presenter.setDark(dark)
        presenter.setTint(getIconTint(dark))
        presenter.setChipBackground(
            if (dark) ColorStateList.valueOf(
                ContextCompat.getColor(this.context, R.color.background_secondary_dark)
            ) else presenter.defaultChipBackground
        )
        presenter.setTintedIcon(presenter.appIcon?.let { DrawableUtils.Tinter.tint(it, presenter.tintColors.defaultColor) })
    }

    /**
     * An action whose action matches the presenter's reply action opens the reply UI; any other
     * action sends its PendingIntent. The chip click listener ignores the returned result.
     */
    private fun onActionClick(
        launcher: LauncherContext,
        presenter: NotificationPresenter,
        action: NotificationAction,
        view: View
    ): Boolean {
        val replyAction = presenter.replyAction
        if (replyAction != null && action.action == replyAction.action) {
            return launcher.replyController.openReply(replyAction)
        }
        return LauncherUtil.sendPendingIntent(context, view, action.intent)
    }

    /**
     * The small icon, content text and large picture each show or hide on their own, while the
     * title view is always hidden in this tile. The content layout is precomputed through a text
     * future built with the view's own metrics params.
     */
    private fun bindIcons(
        holder: HomeTileAdapter.NotificationActionsTile,
        presenter: NotificationPresenter
    ) {
        val icon = presenter.smallIcon
        val largeIcon = presenter.largeIcon
        val content = presenter.content
        val hasContent = content.length > 0
        val iconView = holder.iconView
        if (icon != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(icon)
        } else {
            iconView.visibility = View.GONE
        }

        holder.titleView.visibility = View.GONE
        val textView = holder.contentTextView
        if (hasContent) {
            textView.visibility = View.VISIBLE
            val params = textView.textMetricsParamsCompat
            val text = PrecomputedTextCompat.getTextFuture(content, params, null)
            textView.setTextFuture(text)
        } else {
            textView.visibility = View.GONE
        }

        val image = holder.bigPictureView
        if (largeIcon != null) {
            image.visibility = View.VISIBLE
            image.setImageDrawable(largeIcon)
        } else {
            image.visibility = View.GONE
        }
    }

    /**
     * Action chips come first, then one chip per quick-reply choice. Skipping drops actions[0],
     * and only when a reply action exists and includeQuickReply is true. Example: 3 actions with
     * skipping on give actionCount 2, and 3 choices make 5 chips. Indexes 0 and 1 show actions[1]
     * and actions[2], and indexes 2 to 4 show choices 0 to 2.
     */
    private fun bindReplyChips(
        launcher: LauncherContext,
        holder: HomeTileAdapter.NotificationActionsTile,
        presenter: NotificationPresenter,
        includeQuickReply: Boolean
    ) {
        val actions = presenter.actions
        val replyAction = presenter.replyAction
        val skipped = if (replyAction != null && includeQuickReply) 1 else 0
        val chipGroup = holder.chipGroup
        val actionCount = actions.size - skipped
        val choices = if (replyAction != null) presenter.replyChoices else null
        val chipCount = (choices?.size ?: 0) + actionCount
        val holderContext = holder.itemView.context
        // Grows or shrinks the group to one chip per action and quick reply
        chipGroup.setChildViewCount(chipCount) { Chip(holderContext) }
        val childCount = chipGroup.childCount
        for (index in 0 until childCount) {
            if (index < actionCount) {
                val action = actions[index + skipped]
                val chip = chipGroup[index] as Chip
                chip.text = action.label
                chip.tag = action
                chip.chipIcon = action.icon
                chip.chipStrokeWidth = 0f
                chip.setTextColor(presenter.tintColors)
                chip.chipBackgroundColor = presenter.chipBackground
                chip.setOnClickListener { view ->
                    onActionClick(launcher, presenter, action, view)
                }
            } else {
                // Reply chips get an outlined style with the theme background, unlike the
                // borderless action chips that use the presenter's colors.
                val background = ColorStateList.valueOf(
                    chipGroup.context.resolveAttributeData(R.attr.backgroundColor)
                )
                val strokeWidth = context.resources.getDimension(R.dimen.notification_reply_chip_stroke_width)
                // choices is non-null here: without a reply action chipCount equals actionCount,
                // so this branch never runs.
                val reply = choices!![index - actionCount]
                val chip = chipGroup[index] as Chip
                chip.text = reply
                chip.tag = reply
                chip.chipIcon = null
                chip.chipStrokeWidth = strokeWidth
                chip.setTextColor(chipGroup.context.resolveAttributeData(R.attr.onBackgroundSecondaryColor))
                chip.chipBackgroundColor = background
                // replyAction is non-null here, since reply chips exist only when choices, and so
                // a reply action, are present.
                chip.setOnClickListener {
                    // Sends the tapped quick reply through the reply action
                    launcher.replyController.sendReply(replyAction!!, reply, android.app.RemoteInput.SOURCE_CHOICE)
                }
            }
        }
    }

    /**
     * The tiebreak runs in this order: higher priority, then higher importance, then later `when`.
     * Example: both at priority 2 and importance 3, with when 1000 against 900, gives true.
     */
    private fun compareRank(other: NotificationItem): Boolean {
        if (priority != other.priority)
            return priority > other.priority
        if (importance != other.importance)
            return importance > other.importance
        return `when` > other.`when`
    }

    /**
     * The header text comes from the presenter, falling back to the messaging title, and the view
     * is hidden when both are empty. The app icon appears in the small image only when there is no
     * small icon, so at most one of the two slots shows it.
     */
    private fun bindTitle(holder: HomeTileAdapter.NotificationActionsTile, presenter: NotificationPresenter) {
        val header = presenter.header
        val fallbackTitle = messagingState.title
        val appIcon = presenter.appIcon
        val hasHeader = !header.isNullOrEmpty()

        val headerView = holder.appNameView
        if (hasHeader || !fallbackTitle.isNullOrEmpty()) {
            headerView.visibility = View.VISIBLE
            headerView.text = if (hasHeader) header else fallbackTitle
        } else {
            headerView.visibility = View.GONE
        }

        bindSubtitle(holder)
        val appIconView = holder.smallImageView
        if (presenter.smallIcon == null && appIcon != null) {
            appIconView.visibility = View.VISIBLE
            appIconView.setImageDrawable(appIcon)
        } else {
            appIconView.visibility = View.GONE
        }
    }

    private fun isSameKey(other: NotificationItem): Boolean {
        if (hash != other.hash) {
            return false
        }
        return key == other.key
    }

    /**
     * A group ordering applies only when both items have a group. Names compare alphabetically, so
     * group "b" sorts after "a". Within one group a summary sorts after its non-summary members,
     * and otherwise rank decides. If either group is null, the result is true exactly when this
     * item has a group.
     */
    fun isSortsAfter(other: NotificationItem): Boolean {
        val ownGroup = group
        val otherGroup = other.group
        if (ownGroup != null && otherGroup != null) {
            val compared = ownGroup.compareTo(otherGroup)
            if (compared != 0) {
                return compared > 0
            }
            if (grouped && !other.grouped) {
                return true
            }
            if (!grouped && other.grouped) {
                return false
            }
            return isHigherRankThan(other)
        }
        return ownGroup != null
    }

    /**
     * getOrCreateState must have been called first, or require throws IllegalArgumentException.
     * The theme is applied before the other binds so that they read the current tint and chip
     * background.
     */
    fun bind(
        launcher: LauncherContext,
        holder: HomeTileAdapter.NotificationActionsTile,
        includeQuickReply: Boolean
    ) {
        val presenter = stateRef.get()
        require(presenter != null)
        applyTheme(holder.itemView.context, presenter)
        bindTitle(holder, presenter)
        bindIcons(holder, presenter)
        bindReplyChips(launcher, holder, presenter, includeQuickReply)
    }

    /**
     * Higher importance wins first. When both items have a sort key, the key that sorts first
     * wins, so "a" beats "b", and equal keys fall to compareRank. When only one item has a key,
     * that item wins; when neither has one, the result is false without reaching compareRank.
     */
    fun isHigherRankThan(other: NotificationItem): Boolean {
        if (importance != other.importance)
            return importance > other.importance
        val ownSortKey = sortKey
        val otherSortKey = other.sortKey
        if (ownSortKey != null && otherSortKey != null) {
            val compared = ownSortKey.compareTo(otherSortKey)
            if (compared != 0)
                return compared < 0
            return compareRank(other)
        }
        return ownSortKey != null
    }

    /**
     * Concurrent callers may each build a presenter, but compareAndSet keeps only the first one
     * stored, and every caller returns that stored instance.
     */
    fun getOrCreateState(): NotificationPresenter {
        val currentState = stateRef.get()
        if (currentState != null) {
            return currentState
        }

        val createdState = NotificationPresenter(this)
        stateRef.compareAndSet(null, createdState)
        return stateRef.get()
    }

    /**
     * Returns null below M or when the notification has no large icon.
     */
    fun loadLargeIcon(): Drawable? {
        var drawable: Drawable? = null
        if (DeviceFlags.isAtLeastM) {
            val icon = notification.getLargeIcon()
            if (icon != null) {
                drawable = icon.loadDrawable(context)
            }
        }
        return drawable
    }

    /**
     * Ongoing items are never expandable; past that, DeviceFlags.isDebug() makes every one
     * expandable. Importance 4 excludes the item, and otherwise only a null category or one in
     * sConversationCategories qualifies.
     */
    fun isExpandable(): Boolean {
        if (!isDismissible)
            return false
        if (DeviceFlags.isDebug())
            return true
        if (importance == 4)
            return false
        return category == null || sConversationCategories.contains(category)
    }

    /**
     * Only level 0 is hidden, which means templates outside sStyleClassNames.
     */
    fun isShowable(): Boolean {
        return priority > 0
    }

    /**
     * && binds tighter than ||, so this is identity, or the same key with the same post time and
     * an equal ranking snapshot; a repost with a new post time does not match.
     */
    fun isSameNotification(other: NotificationItem): Boolean {
        return this === other || isSameKey(other)
                && postTime == other.postTime
                && channelInfo == other.channelInfo
    }

    fun getPersonsList(): Collection<NotificationAction> {
        return persons
    }

    /**
     * Dark mode uses a fixed color; otherwise the accent color is used unless it is 0, which falls
     * back to the default icon color.
     */
    fun getIconTint(dark: Boolean): Int {
        return if (dark) {
            ContextCompat.getColor(context, R.color.on_background_dark)
        } else if (accentColor != 0) {
            accentColor
        } else {
            ContextCompat.getColor(
                context, R.color.notification_icon_default_color
            )
        }
    }

    /**
     * The app-settings path puts the channel id both directly and inside an args bundle under the
     * fragment key; the channel path uses the channel id extra instead. Both paths add the
     * package. A missing settings activity shows the fallback, and any other failure shows the
     * error.
     */
    fun openNotificationSettings(view: View? = null, appSettings: Boolean = true) {
        val channelId = channelInfo.channelId
        val action = if (appSettings) "android.settings.APP_NOTIFICATION_SETTINGS"
        else "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
        val intent = Intent(action)
        if (appSettings) {
            val args = Bundle()
            intent.putExtra(":settings:fragment_args_key", channelId)
            args.putString(":settings:fragment_args_key", channelId)
            intent.putExtra(":settings:show_fragment_args", args)
        } else {
            intent.putExtra("android.provider.extra.CHANNEL_ID", channelId)
        }
        val launchIntent = intent.putExtra("android.provider.extra.APP_PACKAGE", wrapper.packageName)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        launchIntent.sourceBounds = view?.screenRect
        val options = ActivityLaunchUtil.getLaunchOptions(view) ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)
        try {
            context.startActivity(launchIntent, options)
        } catch (e: ActivityNotFoundException) {
            ActionFallback.showFallback(context)
        } catch (e: Exception) {
            ActionFallback.showError(context, e)
        }
    }

    /**
     * Returns false when there is no conversation metadata.
     */
    fun hasMessageAt(timestamp: Long): Boolean {
        val conversationMetadata = messagingState.conversationMetadata
        return conversationMetadata?.hasMessageAt(timestamp) ?: false
    }

    /**
     * This latch makes removeExpired report expiry a single time.
     */
    private var expired = false

    /** The notification's time-out ([Notification.getTimeoutAfter]) has passed at [time]: true once, when it does. */
    fun removeExpired(time: Long): Boolean {
        val timeout = notification.timeoutAfter
        // Example: postTime 1000 with timeout 500 gives false at 1499, true at 1500 and false
        // afterwards; a timeout of 0 never expires.
        if (expired || timeout <= 0 || time < postTime + timeout) return false
        expired = true
        return true
    }

    /**
     * True for levels 2 and 3.
     */
    fun isBigTemplate(): Boolean {
        return priority > 1
    }

    /**
     * Only the counts of smart replies and smart actions are compared, so different entries with
     * equal counts still match.
     */
    fun hasSameActions(other: NotificationItem): Boolean {
        return channelInfo.smartReplies.size == other.channelInfo.smartReplies.size
                && channelInfo.smartActions.size == other.channelInfo.smartActions.size
    }

    /**
     * The divider and the time view are shown together, and only when categoryText is non-empty.
     */
    fun bindSubtitle(holder: HomeTileAdapter.NotificationPreviewTile) {
        val subtitle = categoryText
        val emptyOrNull = subtitle.isNullOrEmpty()
        holder.timeDividerView.visibility =
            if (emptyOrNull) View.GONE else View.VISIBLE
        val timeView = holder.timeView
        if (!emptyOrNull) {
            timeView.visibility = View.VISIBLE
            timeView.text = subtitle
        } else {
            timeView.visibility = View.GONE
        }
    }

    /**
     * Equality is by key alone, matching hashCode, so sets and maps treat a repost of the same key
     * as the same item.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NotificationItem) {
            return false
        }
        return isSameKey(other)
    }

    fun markRendered() {
        isRendered = true
    }

    override fun hashCode(): Int {
        return hash
    }

    /**
     * Level 3 comes from category "msg" or from a channel with a parent channel id.
     */
    fun isConversation(): Boolean {
        return priority == 3
    }

    /**
     * Sends the content intent, or the full-screen intent when there is none. On success an
     * auto-cancel notification is dismissed with force, so even an ongoing one is removed; on
     * failure the fallback is shown.
     */
    fun launchContent(
        launcher: LauncherContext, view: View
    ): Boolean {
        var success = LauncherUtil.sendPendingIntent(
            context,
            view,
            if (notification.contentIntent != null) notification.contentIntent else notification.fullScreenIntent,
            null
        )
        if (success) {
            if (isAutoCancel)
                canDismiss(launcher, true)
        } else {
            ActionFallback.showFallback(context)
            success = false
        }
        return success
    }

    fun hasLargeIcon(): Boolean {
        return DeviceFlags.isAtLeastM && notification.getLargeIcon() != null
    }

    /**
     * force bypasses the ongoing check, and the result comes from the listener helper's dismiss.
     */
    fun canDismiss(launcher: LauncherContext, force: Boolean): Boolean {
        if (!isDismissible && !force) {
            return false
        }
        return launcher.notificationListenerHelper.dismiss(this)
    }

    /**
     * Matches by key only, ignoring post time and ranking, unlike isSameNotification.
     */
    fun isSameItem(other: NotificationItem): Boolean {
        return this === other || isSameKey(other)
    }

    /**
     * The title shows the messaging text and the body shows bigText. The body gets 3 lines for
     * conversations and 1 otherwise, and maxLines is written only when it changes.
     */
    fun bindPreview(label: CharSequence, holder: HomeTileAdapter.NotificationPreviewTile) {
        val state = messagingState
        val text = state.text
        val bigText = state.bigText
        bindSubtitle(holder)
        holder.appNameView.text = label
        val contentVisible = isContentVisible()
        val showText = contentVisible && !text.isNullOrEmpty()
        val showBigText = isContentVisible() && bigText.length > 0
        val textView = holder.titleView
        if (showText) {
            textView.visibility = View.VISIBLE
            textView.text = text
        } else {
            textView.visibility = View.GONE
        }
        val bodyView = holder.contentTextView
        if (showBigText) {
            bodyView.visibility = View.VISIBLE
            val maxLines = if (isConversation()) 3 else 1
            if (bodyView.maxLines != maxLines) {
                bodyView.maxLines = maxLines
            }
            bodyView.text = bigText
        } else {
            bodyView.visibility = View.GONE
        }
    }

    /**
     * Lets callers match an item from a key and precomputed hash without building another
     * NotificationItem.
     */
    fun getMatches(otherKey: String, otherHash: Int): Boolean {
        if (hash != otherHash) {
            return false
        }
        return key == otherKey
    }

    override fun toString(): String {
        return "${messagingState.title}: ${messagingState.text} - ${messagingState.bigText}"
    }

    /**
     * Extraction happens once per item: getAndSet(true) returns the previous flag, so any later
     * call returns null. A non-empty result gives a copy that shares context, sbn and ranking,
     * with persons set to the extracted actions. The copy's own flag is set, so it never extracts
     * again.
     */
    fun createConversationCopy(): NotificationItem? {
        val presenter = getOrCreateState()
        if (presenter.actionsExtracted.getAndSet(true)) {
            return null
        }

        val extracted = SmartActionExtractor.extract(
            presenter.content,
            `when`,
            context
        )

        if (extracted.isEmpty()) {
            return null
        } else {
            val copy = NotificationItem(this, persons = extracted)
            copy.getOrCreateState().actionsExtracted.getAndSet(true)
            return copy
        }
    }

    /**
     * Reuses the other item's context and notification, letting the ranking snapshot and persons
     * be replaced.
     */
    constructor(
        other: NotificationItem,
        channelInfo: RankingSnapshot = other.channelInfo,
        persons: Collection<NotificationAction> = other.persons
    ) : this(other.context, other.sbn, channelInfo, persons)

    // Content is always shown in previews
    private fun isContentVisible(): Boolean {
        return true
    }

    /** The reason the listener was given when the notification was removed (REASON_CANCEL, ...). */
    var removalReason: Int? = null
        private set

    /** When the notification was removed. */
    var removalTime: Long? = null
        private set

    /**
     * Stores the removal reason as given, including null.
     */
    fun recordRemovalReason(value: Int?) {
        removalReason = value
    }

    /**
     * Stores the removal time as given, including null.
     */
    fun recordRemovalTime(value: Long?) {
        removalTime = value
    }

    companion object {

        /**
         * Categories that keep a dismissible, badged notification at level 1 instead of 2 in
         * computePriority.
         */
        private val importantCategories: Set<String> = setOf(
            "promo",
            "sys",
            "progress",
            "err",
            "service"
        )

        init {
            // Built but never used
            setOf("email", "call", "social", "event", "reminder")
        }

        /**
         * The only templates that get a priority above 0; any other non-null template yields 0.
         */
        private val sStyleClassNames: Set<String> = setOf(
            "android.app.Notification\$Style",
            "android.app.Notification\$MessagingStyle",
            "android.app.Notification\$BigTextStyle",
            "android.app.Notification\$InboxStyle",
            "android.app.Notification\$BigPictureStyle"
        )

        /**
         * The non-null categories that isExpandable accepts.
         */
        private val sConversationCategories: Set<String> = setOf(
            "social",
            "recommendation",
            "promo"
        )

        init {
            // Built but never used
            setOf(4, 5, 6, 13, 14, 15, 18)
        }
    }
}

package dralalio.launcher.notification

import android.app.Notification
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What a notification's tile shows, loaded once per [NotificationItem] (its icons, text and actions), and the
 * colours the tile was last themed with.
 */
class NotificationPresenter(item: NotificationItem) {
    private var dark: Boolean? = null
    /**
     * The notification's own colour until setTint replaces it.
     */
    private var tint: ColorStateList = ColorStateList.valueOf(item.getIconTint(false))
    private var chips: ColorStateList? = null
    private var tintedIcon: Drawable? = null

    /** The theme the tile was last bound in (dark or not), null before the first bind. */
    val darkMode: Boolean? get() = dark

    val tintColors: ColorStateList get() = tint

    val chipBackground: ColorStateList? get() = chips

    /** The notification's small icon, tinted ([setTintedIcon]). */
    val smallIcon: Drawable? get() = tintedIcon

    /** A light wash of the accent colour behind the action chips. */
    val defaultChipBackground: ColorStateList =
        ColorStateList.valueOf(ColorUtils.setAlphaComponent(item.getIconTint(false), 0x1F))

    /** The notification's small icon as the app gave it. */
    val appIcon: Drawable? = item.rawNotification.smallIcon?.loadDrawable(item.context)

    val largeIcon: Drawable?

    val header: CharSequence? = item.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)

    /**
     * Falls back to the title line when the big text is empty, and to "" when there is none.
     */
    val content: CharSequence = item.messagingState.bigText.ifEmpty { item.messagingState.text ?: "" }

    /** The action that takes a typed reply, if the notification has one. */
    val replyAction: NotificationAction?

    /** The reply action first, then the notification's other actions and the suggested ones. */
    val actions: List<NotificationAction>

    /** Up to three answers that can be sent through [replyAction] with one tap. */
    val replyChoices: List<CharSequence>

    /** The text was already searched for actions ([SmartActionExtractor]). */
    val actionsExtracted = AtomicBoolean(false)

    /** The notification has more to show expanded in its app's popup. */
    val selection: NotificationSelection? = if (item.isBigTemplate()) NotificationSelection(item) else null

    init {
        val context = item.context
        val image = item.messagingState.conversationMetadata?.lastImage?.let {
            // A thumbnail that fails to load counts as missing, so the picture or the large icon
            // shows instead.
            try {
                ThumbnailDecoder.loadThumbnail(it, context)
            } catch (e: Exception) {
                null
            }
        }
        val picture = item.extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)
        // In this order: the conversation's latest image, then the big picture, then the large
        // icon.
        largeIcon = image ?: picture?.let { BitmapDrawable(context.resources, it) } ?: item.loadLargeIcon()

        // actions is null when the notification has none.
        val notificationActions = item.rawNotification.actions.orEmpty()
        // The first action with a free-form remote input is the reply; it is listed once, at the
        // front.
        val reply = notificationActions.firstOrNull { action ->
            action.remoteInputs.orEmpty().any { it.allowFreeFormInput }
        }
        replyAction = reply?.let { NotificationAction.fromActionWithContext(it, context) }
        actions = listOfNotNull(replyAction) +
            notificationActions.filter { it !== reply && it.title != null }
                .map { NotificationAction.fromActionWithContext(it, context) } +
            item.channelInfo.smartActions.map { NotificationAction.fromActionWithContext(it, context) } +
            item.getPersonsList()
        val choices = reply?.remoteInputs.orEmpty().flatMap { it.choices.orEmpty().asList() }
        // Suggested replies first, then the reply action's own choices; duplicates are dropped and
        // at most three kept.
        replyChoices = (item.channelInfo.smartReplies + choices).distinct().take(3)
    }

    fun setDark(value: Boolean) {
        dark = value
    }

    fun setTint(color: Int) {
        tint = ColorStateList.valueOf(color)
    }

    fun setChipBackground(background: ColorStateList?) {
        chips = background
    }

    fun setTintedIcon(icon: Drawable?) {
        tintedIcon = icon
    }
}

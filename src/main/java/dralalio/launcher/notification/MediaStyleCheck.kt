package dralalio.launcher.notification

import android.app.Notification
import android.net.Uri
import androidx.core.app.NotificationCompat

/**
 * The texts of a notification as its tiles show them: [title] (the conversation's, else the notification's),
 * [text] (the sender or title line), [bigText] (the message; the last messages of a conversation) and, for a
 * messaging-style notification, its [conversationMetadata].
 */
class MediaStyleCheck(item: NotificationItem) {

    /** A conversation of a messaging-style notification: its title and its messages' times and images. */
    class Conversation(val title: CharSequence?, private val times: List<Long>, val lastImage: Uri?) {
        /**
         * Matches only an exact timestamp.
         */
        fun hasMessageAt(timestamp: Long): Boolean = timestamp in times
    }

    val conversationMetadata: Conversation?

    val title: CharSequence?

    val text: CharSequence?

    val bigText: CharSequence

    init {
        val extras = item.extras
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(item.rawNotification)
        conversationMetadata = style?.let { messaging ->
            Conversation(
                messaging.conversationTitle,
                messaging.messages.map { it.timestamp },
                messaging.messages.lastOrNull { it.dataUri != null && it.dataMimeType?.startsWith("image/") == true }?.dataUri
            )
        }
        // The expanded title wins over the plain one.
        text = extras.getCharSequence(Notification.EXTRA_TITLE_BIG) ?: extras.getCharSequence(Notification.EXTRA_TITLE)
        // A conversation with no title falls back to the title line.
        title = conversationMetadata?.title ?: text
        // Only the last three messages, one per line, each as "sender: text", or just the text
        // when the sender has no name.
        val messages = style?.messages?.takeLast(3)?.joinToString("\n") { message ->
            val sender = message.person?.name
            if (sender.isNullOrEmpty()) message.text.toString() else "$sender: ${message.text}"
        }
        // Never null: an empty string when nothing else is set.
        bigText = messages
            ?: extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            ?: extras.getCharSequence(Notification.EXTRA_TEXT)
            ?: ""
    }
}

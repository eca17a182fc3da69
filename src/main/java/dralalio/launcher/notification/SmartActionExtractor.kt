package dralalio.launcher.notification

import android.content.Context
import android.os.Build
import android.view.textclassifier.ConversationActions
import android.view.textclassifier.TextClassificationManager
import androidx.core.app.RemoteActionCompat
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Finds actions in the text of a notification (call a number, open an address, copy a code...) with the system's
 * text classifier. It may take a while: call it off the main thread.
 */
object SmartActionExtractor {
    fun extract(content: CharSequence, time: Long, context: Context): Collection<NotificationAction> {
        // ConversationActions needs API 29, and an empty text gives nothing to classify.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || content.isEmpty()) {
            return emptyList()
        }
        val manager = context.getSystemService(TextClassificationManager::class.java) ?: return emptyList()
        // The text is marked as coming from someone else. The reference time lets relative dates
        // in it resolve against the notification's time.
        val message = ConversationActions.Message.Builder(ConversationActions.Message.PERSON_USER_OTHERS)
            .setText(content)
            .setReferenceTime(ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()))
            .build()
        val request = ConversationActions.Request.Builder(listOf(message)).build()
        // A classifier failure yields no actions. Suggestions without a RemoteAction are dropped
        // by mapNotNull.
        return try {
            manager.textClassifier.suggestConversationActions(request).conversationActions
                .mapNotNull { it.action }
                .map { NotificationAction.fromRemoteAction(RemoteActionCompat.createFromRemoteAction(it), context) }
        } catch (e: Exception) {
            emptyList()
        }
    }
}

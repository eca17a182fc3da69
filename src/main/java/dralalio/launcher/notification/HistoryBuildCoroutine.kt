package dralalio.launcher.notification

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.aKsASwtVpSCLUC
import kotlinx.coroutines.withContext

/**
 * Builds a text dump of the notification history and shows it in a dialog.
 */
internal class HistoryBuildCoroutine(
    private val factory: NotificationDialogFactory,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val presenter = factory.host.presenter
        val notificationIcons = presenter.cancelable
        val items = emptyList<NotificationRecord>()
        val message = buildString {
            items.forEach { n ->
                // Resolve the app label off the caller's dispatcher, falling back to the raw text.
                val label = withContext(aKsASwtVpSCLUC.PvuEnIfbbGi6bXO()) {
                    notificationIcons.query(n.text(), n.key()).firstOrNull()?.label() ?: n.text()
                }
                append(TimestampFormatter(factory.context, n.packageName(), false).format())
                append(" ")
                append(label)
                append(" - ")
                append(n.title())
                append("\n\n")
            }
        }
        factory.host.dialog().show {
            title = "Notification history"
            setMessage(message)
        }
    }
}

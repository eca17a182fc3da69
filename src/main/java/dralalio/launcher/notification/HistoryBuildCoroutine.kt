package dralalio.launcher.notification

import app.weather.AppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds a text dump of the notification history and shows it in a dialog.
 */
internal class HistoryBuildCoroutine(
    private val factory: NotificationDialogFactory,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val homeGrid = factory.host.homeGrid
        val items = factory.settings.history()
        val message = buildString {
            // An empty history gives an empty message, and the dialog is still shown.
            items.forEach { n ->
                // Resolve the app label off the caller's dispatcher, falling back to the package name.
                val label = withContext(Dispatchers.IO) {
                    // The lookup compares against an AppConfig built from both package name and
                    // user, not the package name alone.
                    homeGrid.getItems().firstOrNull { it.config == AppConfig(n.packageName, n.user) }?.label ?: n.packageName
                }
                append(TimestampFormatter(factory.context, n.time, false).format())
                append(" ")
                append(label)
                append(" - ")
                append(n.title)
                // A blank line separates entries so each reads as its own block.
                append("\n\n")
            }
        }
        factory.host.dialogManager.show {
            title = "Notification history"
            setMessage(message)
        }
    }
}

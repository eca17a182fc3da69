/*
 * Counts apps by usage tier off the main thread, builds a text report listing every app used at
 * least once, then shows it through the dialog manager.
 */
package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * Builds a summary of the app usage counts in the background and shows it in a dialog.
 */
internal class UsageDumpCoroutine(val launcher: LauncherContext) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val summary = withContext(Dispatchers.Default) {

            val usages = launcher.usageManager.appUsages
            // Apps with a zero count are dropped here; they make up the rarely tally below.
            val usedFiltered = usages.filterNot { it.usageCount == 0 }
            val used = usedFiltered.sortedWith(ValueComparator())

            val threshold = launcher.usageManager.oftenThreshold

            var str = ""

            str = str + "Number of ... used apps: "

            // Only counts strictly above the threshold are often; e.g. with threshold 5, a count
            // of 5 is occasionally.
            val nbOften = used.count { it.usageCount > threshold }
            val nbOccasionally = used.size - nbOften
            val nbRarely = usages.size - used.size

            str = str + "\n"
            str = str + "often: $nbOften \noccasionally: $nbOccasionally\nrarely: $nbRarely"

            str = str + "\n"
            str = str + "\n"

            str = str + "At least occasionally used (usage > $threshold means often used):"
            str = str + "\n"

            // The header text becomes the prefix, so the result is the header followed by one line
            // per used app.
            used.joinToString("\n", prefix = str, transform = { it.toString() })
        }

        val dialogTitle = launcher.appContext.getString(R.string.dialog_debug_dump_usage)

        launcher.dialogManager.show(builder = ShareDialogContent(this, dialogTitle, summary))
    }
}

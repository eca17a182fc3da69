/*
 * Formats a usage entry as its label followed by its package name in parentheses.
 */
package dralalio.launcher.util

import app.weather.UsageEntry

object LabelFormatter : (UsageEntry) -> CharSequence {
    override fun invoke(entry: UsageEntry): CharSequence {
        return "${entry.label} (${entry.packageName})"
    }
}

/*
 * Sorts usage entries by package name in reverse, so "b.app" comes before "a.app"; both arguments
 * must be UsageEntry instances.
 */
package dralalio.launcher.util

import app.weather.UsageEntry
import kotlin.comparisons.compareValues

// Orders usage entries in descending order.
class ValueComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        return compareValues((right as UsageEntry).packageName, (left as UsageEntry).packageName)
    }
}

/*
 * Orders items by File name; any non-File item fails the cast.
 */
package dralalio.launcher.text

import java.io.File

class FileNameComparator<T : Any?> : Comparator<T> {
    override fun compare(
        p0: T, p1: T
    ): Int {
        return compareValues((p0 as File).name, (p1 as File).name)
    }
}

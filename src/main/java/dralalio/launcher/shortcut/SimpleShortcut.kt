/*
 * A minimal AppShortcutInfo that keeps only an id, package name, user serial, last-updated time
 * and a flag word. Those getters return the constructor values, and isDynamic reads one bit of the
 * flags. Every other getter throws UnsupportedOperationException, so callers may use only the
 * stored fields.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

class SimpleShortcut(
    rowId: Int,
    shortcutId: String,
    private val lastUpdatedValue: Long,
    private val packageNameValue: String,
    private val userSerial: Long,
    private val flags: Int
) : AppShortcutInfo {
    /**
     * Label, icon, intents and the other properties have no backing value here, so calling them
     * throws instead of returning a default.
     */
    override fun getShortLabel(): CharSequence
        = throw UnsupportedOperationException()

    override fun getLastUpdated(): Long = lastUpdatedValue
    override fun getIntents(): Array<Intent?>
        = throw UnsupportedOperationException()

    private val id: String = shortcutId
    override fun getId(): String = id

    override fun getIcon(density: Int): Drawable = throw UnsupportedOperationException()

    /**
     * Tests only the bit with value 2. For example, flags 3 (binary 11) gives true and flags 5
     * (binary 101) gives false.
     */
    override fun isDynamic(): Boolean = (flags and 2) == 2
    override fun isDeclared(): Boolean
        = throw UnsupportedOperationException()

    override fun getPackageName(): String = packageNameValue
    override fun isVisible(): Boolean
        = throw UnsupportedOperationException()

    override fun getLongLabel(): CharSequence
        = throw UnsupportedOperationException()

    override fun isPinned(): Boolean
        = throw UnsupportedOperationException()

    override fun getRank(): Int
        = throw UnsupportedOperationException()

    override fun getCategories(): Set<String>
        = throw UnsupportedOperationException()

    override fun getActivity(): ComponentName
        = throw UnsupportedOperationException()

    override fun getUserSerial(): Long = userSerial
    override fun getDescription(): CharSequence
        = throw UnsupportedOperationException()

    override fun isEnabled(): Boolean
        = throw UnsupportedOperationException()

}

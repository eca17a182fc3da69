/*
 * Holds a shortcut's fields as fixed constructor values and returns them through the
 * AppShortcutInfo getters. Intents and categories start empty and are filled in afterwards through
 * setIntents and setCategories. The flags are the same for every instance: dynamic and pinned stay
 * false and visible and declared stay true, because nothing in the class assigns them.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * Both labels may be null, because the interface's getLabel falls back from shortLabel to
 * longLabel and then to an empty string.
 */
class ShortcutInfoImpl(
    private val packageName: String,
    private val id: String,
    private val shortLabel: CharSequence?,
    private val longLabel: CharSequence?,
    private val activity: ComponentName?,
    private val userSerial: Long,
    private val description: CharSequence?,
    private val icon: Drawable?,
    private val rank: Int,
    private val enabled: Boolean
) : AppShortcutInfo {
    private var dynamic: Boolean = false
    private var pinned: Boolean = false
    /**
     * Taken once when the object is built, and getLastUpdated reports this time rather than any
     * later change.
     */
    private val creationTime: Long = System.currentTimeMillis()
    private var intents: Array<Intent?> = emptyArray()

    private var categories: Set<String> = emptySet()
    private val visible = true
    private val declared = true

    override fun getPackageName(): String {
        return packageName
    }

    override fun getId(): String {
        return id
    }

    override fun getRank(): Int {
        return rank
    }

    /**
     * Keeps the given array itself, so later writes to it by the caller show through getIntents.
     */
    fun setIntents(newIntents: Array<Intent?>) {
        intents = newIntents
    }

    fun setCategories(categories: Set<String>) {
        this.categories = categories
    }


    override fun getIntents(): Array<Intent?> {
        return intents
    }

    override fun getShortLabel(): CharSequence? {
        return shortLabel
    }

    // The same drawable is returned whatever value is passed.
    override fun getIcon(density: Int): Drawable? {
        return icon
    }

    override fun getDescription(): CharSequence? {
        return description
    }

    override fun getLongLabel(): CharSequence? {
        return longLabel
    }

    override fun getLastUpdated(): Long {
        return creationTime
    }

    override fun getUserSerial(): Long {
        return userSerial
    }

    override fun getCategories(): Set<String> {
        return categories
    }

    override fun getActivity(): ComponentName? {
        return activity
    }

    override fun isDynamic(): Boolean {
        return dynamic
    }

    override fun isDeclared(): Boolean {
        return declared
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun isVisible(): Boolean {
        return visible
    }

    override fun isPinned(): Boolean {
        return pinned
    }
}

package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

class SimpleShortcut(
    i: Int,
    shutdownKey: String,
    private val lastUpdatedValue: Long,
    private val packageNameValue: String,
    private val lastUsed: Long,
    private val flags: Int
) : ShortcutInfo2 {
    override val shortLabel: CharSequence
        get() = throw UnsupportedOperationException()

    override val lastUpdated: Long get() = lastUpdatedValue
    override val intents: Array<Intent>
        get() = throw UnsupportedOperationException()

    override val id: String = shutdownKey

    override fun icon(density: Int): Drawable = throw UnsupportedOperationException()

    override val isDynamic: Boolean get() = (flags and 2) == 2
    override val isDeclaredInManifest: Boolean
        get() = throw UnsupportedOperationException()

    override val packageName: String get() = packageNameValue
    override val isVisible: Boolean
        get() = throw UnsupportedOperationException()

    override val longLabel: CharSequence
        get() = throw UnsupportedOperationException()

    override val isPinned: Boolean
        get() = throw UnsupportedOperationException()

    override val rank: Int
        get() = throw UnsupportedOperationException()

    override val categories: Set<String>
        get() = throw UnsupportedOperationException()

    override val activity: ComponentName
        get() = throw UnsupportedOperationException()

    override val lastUsedTime: Long get() = lastUsed
    override val disabledMessage: CharSequence
        get() = throw UnsupportedOperationException()

    override val isEnabled: Boolean
        get() = throw UnsupportedOperationException()

}

package app.weather

import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.BaseActivity

/**
 * A settings page as its [PreferenceController] builds it: the title and the rows, whose values are stored in the
 * launcher's preferences. Built without a context, it stores nothing.
 */
class Preference private constructor(builder: Builder) {
    val title: CharSequence? = builder.title
    /**
     * A copy: rows added to the builder after build() don't reach this page.
     */
    val items: List<de.Maxr1998.modernpreferences.Preference> = builder.items.toList()
    /**
     * Null when built without a context; load then attaches the rows to no store.
     */
    private val prefs: SharedPreferences? = builder.prefs

    /** Reads the rows' values. */
    fun load() {
        for (item in items) {
            item.attach(prefs)
        }
    }

    open class Builder(context: Context?) {
        var title: CharSequence? = null
        /**
         * The preferences are looked up once, when the builder is made.
         */
        internal val prefs: SharedPreferences? = context?.let { LauncherApplication.from(it).prefs }
        internal val items = ArrayList<de.Maxr1998.modernpreferences.Preference>()

        fun addPreferenceItem(item: de.Maxr1998.modernpreferences.Preference) {
            items.add(item)
        }

        fun build() = Preference(this)
    }

    /** Builds the pages the settings activity shows. */
    class Host(activity: BaseActivity) : Builder(activity)
}

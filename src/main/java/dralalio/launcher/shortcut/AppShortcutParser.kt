package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Xml
import common.Logger
import dralalio.launcher.core.LauncherCore
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the app shortcuts that the launchable activities declare in their manifest (meta-data
 * "android.app.shortcuts"), for Android versions that can't give them to a launcher (before API 25).
 */
object AppShortcutParser {
    /**
     * The namespace of the android: attributes in the shortcut XML.
     */
    private const val ANDROID = "http://schemas.android.com/apk/res/android"

    fun parseAll(launcher: LauncherCore): List<AppShortcutInfo> {
        val context = launcher.appContext
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        val user = launcher.userHelper.getCurrentUser()
        val userSerial = launcher.userHelper.getUserSerial(user)
        val shortcuts = ArrayList<AppShortcutInfo>()
        // A null package lists the launchable activities of every app, for the current user only.
        for (activity in launcherApps.getActivityList(null, user)) {
            // A failure in one activity's XML is logged and skips only that activity.
            try {
                shortcuts += parse(context.packageManager, activity.componentName, userSerial)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        return shortcuts
    }

    private fun parse(pm: PackageManager, component: ComponentName, userSerial: Long): List<AppShortcutInfo> {
        val info = pm.getActivityInfo(component, PackageManager.GET_META_DATA)
        // Activities without the meta-data give no shortcuts.
        val parser = info.loadXmlMetaData(pm, "android.app.shortcuts") ?: return emptyList()
        // Labels and icons are resource ids of the declaring app, so they resolve in that app's
        // resources.
        val res = pm.getResourcesForApplication(component.packageName)
        // This reads the attributes of the parser's current tag, so it is only used right at a
        // start tag.
        val attrs = Xml.asAttributeSet(parser)
        val shortcuts = ArrayList<AppShortcutInfo>()
        var current: ShortcutInfoImpl? = null
        var intents = ArrayList<Intent?>()
        var categories = HashSet<String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "shortcut" -> {
                        val id = parser.getAttributeValue(ANDROID, "shortcutId")
                        // A shortcut without shortcutId is skipped, along with its intents and
                        // categories. Its rank is the count of shortcuts kept so far: 0, 1, 2 in
                        // document order.
                        current = if (id == null) null else ShortcutInfoImpl(
                            component.packageName, id,
                            text(res, attrs, "shortcutShortLabel"), text(res, attrs, "shortcutLongLabel"),
                            component, userSerial, text(res, attrs, "shortcutDisabledMessage"),
                            attrs.getAttributeResourceValue(ANDROID, "icon", 0).takeIf { it != 0 }
                                ?.let { res.getDrawable(it, null) },
                            shortcuts.size, attrs.getAttributeBooleanValue(ANDROID, "enabled", true)
                        )
                        // Fresh collections per shortcut, so no two shortcuts share them.
                        intents = ArrayList()
                        categories = HashSet()
                    }
                    "intent" -> if (current != null) intents += Intent(parser.getAttributeValue(ANDROID, "action"))
                        .setClassName(
                            parser.getAttributeValue(ANDROID, "targetPackage") ?: component.packageName,
                            parser.getAttributeValue(ANDROID, "targetClass") ?: component.className
                        )
                    "categories" -> parser.getAttributeValue(ANDROID, "name")?.let { categories += it }
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "shortcut") {
                current?.let {
                    it.setIntents(intents.toTypedArray())
                    it.setCategories(categories)
                    // A shortcut with no intent is dropped and does not use up a rank.
                    if (intents.isNotEmpty()) shortcuts += it
                }
                current = null
            }
        }
        // Releases the XML parser once all tags are read.
        parser.close()
        return shortcuts
    }

    private fun text(res: Resources, attrs: AttributeSet, name: String): CharSequence? {
        val id = attrs.getAttributeResourceValue(ANDROID, name, 0)
        // A resource reference is looked up in the app's resources. Otherwise the literal
        // attribute text is used, or null when the attribute is absent.
        return if (id != 0) res.getText(id) else attrs.getAttributeValue(ANDROID, name)
    }
}

/*
 * Lists installed icon packs, reads a pack's appfilter XML into an IconPack, and keeps the chosen
 * pack valid as apps are removed or purchase state changes. The constructor registers the instance
 * with the navigator and the purchase manager, which then call onAppsChanged and
 * onPurchaseChanged. showChooser builds the list with loadIconPacks, clears a selection that is no
 * longer allowed through validateSelection, adds the "~none~", "~reset~" and "~more~" entries, and
 * passes the list to IconPackDialogFactory. The companion finds the pack's Resources, opens
 * "appfilter", and gathers component-to-drawable mappings along with the back, upon and mask
 * images and a scale factor.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Xml
import app.weather.AppUsageRecord
import app.weather.UsageObserverBase
import common.ErrorReporter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.PurchaseFlags
import dralalio.launcher.purchase.PurchaseManager.PurchaseListener
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.IOException

class IconPackChooser(
    private val launcherApp: LauncherContext
) : UsageObserverBase(), PurchaseListener {
    private val context: Context = launcherApp.appContext
    private val iconManager: AdaptiveIconManager = launcherApp.iconManager

    init {
        launcherApp.navigator.registerListener(this)
        launcherApp.purchaseManager().addListener(this, true)
    }


    companion object IconPackLoader {
        /**
         * Any failure, such as the package no longer being installed, gives null rather than
         * throwing.
         */
        fun getPackageResources(context: Context, packageName: String): Resources? =
            try { context.packageManager.getResourcesForApplication(packageName) } catch (_: Exception) { null }

        fun openXmlResource(
            context: Context, resources: Resources, packageName: String, resourceName: String
        ): XmlPullParser? {
            try {
                // getIdentifier returns 0 when the pack has no compiled xml resource by that name,
                // so the code falls back to "<name>.xml" in the pack's assets.
                val id = resources.getIdentifier(resourceName, "xml", packageName)
                if (id != 0) return context.packageManager.getXml(packageName, id, null)

                val parser = XmlPullParserFactory.newInstance().newPullParser()
                // The asset is read fully and closed by use, so the parser reads from an in-memory
                // copy.
                parser.setInput(resources.assets.open("$resourceName.xml").use { it.readBytes() }.inputStream(), Xml.Encoding.UTF_8.toString())
                return parser
            } catch (_: PackageManager.NameNotFoundException) {
            } catch (e: IOException) {
                ErrorReporter.report(e)
            } catch (e: XmlPullParserException) {
                ErrorReporter.report(e)
            }
            // A missing package is ignored silently, while I/O and parse errors are reported;
            // every failure path returns null.
            return null
        }

        @Throws(IOException::class, XmlPullParserException::class)
        fun parseAppFilter(context: Context, packageName: String): IconPack? {
            // Returns null only when the pack's Resources cannot be loaded. If no parser opens,
            // the loop below is skipped and an IconPack with an empty map and a factor of 1 is
            // still returned.
            val resources = getPackageResources(context, packageName) ?: return null
            val parser = openXmlResource(context, resources, packageName, "appfilter")

            val map = ArrayMap<String, String>()
            var backName: String? = null
            var uponName: String? = null
            var maskName: String? = null
            var factor = 1f

            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                val tag = parser.name ?: continue
                // Errors are caught per tag, so one bad tag does not stop parsing. For example, a
                // scale tag without a numeric factor throws on toFloat and leaves factor at 1f.
                try {
                    when (tag) {
                        "iconback" -> backName = readImgAttribute(parser)
                        "iconupon" -> uponName = readImgAttribute(parser)
                        "iconmask" -> maskName = readImgAttribute(parser)
                        "scale"    -> factor = parser.getAttributeValue(null, "factor").toFloat()
                        "item"     -> {
                            val component = parser.getAttributeValue(null, "component")
                            val icon      = parser.getAttributeValue(null, "drawable")
                            // Items missing either attribute are dropped, and a repeated component
                            // overwrites the earlier drawable.
                            if (icon != null && component != null) map[component] = icon
                        }
                    }
                } catch (_: Exception) {}
            }
            (parser as? XmlResourceParser)?.close()
            return IconPack(context, resources, packageName, map, backName, uponName, maskName, factor)
        }

        /**
         * Uses the first attribute present, checking img and then img0 through img3.
         */
        private fun readImgAttribute(parser: XmlPullParser): String? =
            parser.getAttributeValue(null, "img")
                ?: parser.getAttributeValue(null, "img0")
                ?: parser.getAttributeValue(null, "img1")
                ?: parser.getAttributeValue(null, "img2")
                ?: parser.getAttributeValue(null, "img3")
    }


    private object LabelComparator : java.util.Comparator<IconPackInfo> {
        override fun compare(a: IconPackInfo, b: IconPackInfo): Int = a.label.compareTo(b.label)
    }

    /**
     * Matches records whose iconRecord.type is 0 and whose package is the given one.
     */
    private fun containsPackage(packageName: String, configs: List<AppUsageRecord>): Boolean =
        configs.any { it.iconRecord.type == 0 && it.config.packageName == packageName }

    override fun onAppsChanged(
        added: List<AppUsageRecord>,
        removed: List<AppUsageRecord>,
        changed: List<AppUsageRecord>
    ) {
        val current = iconManager.iconPackPackage ?: return
        if (added.isNotEmpty()) containsPackage(current, added)
        // If the active pack's package is among the removed apps, the pack is cleared so icons
        // stop pointing at it.
        if (removed.isNotEmpty() && containsPackage(current, removed)) iconManager.setIconPack(launcherApp, null)
    }


    /**
     * Runs in launcherApp's coroutine scope, so it returns before setCustomIcon completes.
     */
    fun applyIcon(config: AppUsageRecord, source: IconSource?) {
        launcherApp.launch {
            launcherApp.iconManager
                .setCustomIcon(launcherApp, config, source)
        }
    }

    fun applyIconOnUi(config: AppUsageRecord, source: IconPackData) {
        launcherApp.screens.navigateTo(
            SelectCustomIconScreen(launcherApp, source, config), true
        )
    }

    fun pickIcon(config: AppUsageRecord) {
        // A null source is passed straight to setCustomIcon.
        applyIcon(config, null)
    }

    val iconPackLabel: String
        get() = launcherApp.prefs.getString("dralalio.launcher.key.ICON_PACK_LABEL", null)
            ?: context.getString(R.string.icon_pack_none)

    private fun loadIconPacks(): MutableList<IconPackInfo> {
        val packs = HashSet<IconPackInfo>()
        val pm = context.packageManager
        val intents = ArrayList<ResolveInfo>()

        // Results from every listed action are pooled, so one package can show up more than once
        // in intents.
        for (iconPackLauncher in context.resources.getStringArray(R.array.icon_pack_launchers)) {
            val infos = pm.queryIntentActivities(Intent(iconPackLauncher), PackageManager.GET_META_DATA)
            intents.addAll(infos)
        }

        for (info in intents) {
            val packageName = info.activityInfo.packageName
            try {
                val applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val label = pm.getApplicationLabel(applicationInfo)
                // Packages with an empty label, or that disappear between the query and this
                // lookup, are skipped.
                if (!TextUtils.isEmpty(label)) packs.add(IconPackInfo(packageName, label.toString()))
            } catch (ignored: PackageManager.NameNotFoundException) {}
        }

        // The "~dots~" entry is inserted after sorting, so it always stays first.
        val listResult = packs.toMutableList().apply {
            sortWith(LabelComparator)
            add(0, IconPackInfo("~dots~", context.getString(R.string.icon_pack_dots), true))
        }
        return listResult
    }

    fun showPackDialog() {
        launcherApp.dialogManager.show(builder = GetMoreIconPacksDialog)
    }

    /**
     * Clears the pack when it is missing from the list, or when its entry is pro-only and the user
     * is not pro. A null pack needs no check.
     */
    private fun validateSelection(items: List<IconPackInfo>, currentPack: String?) {
        if (currentPack == null) return
        val selected = items.firstOrNull { it.packageName == currentPack }
        if (selected == null || (selected.isProOnly && !launcherApp.purchaseManager().purchaseFlags().isPro())) {
            iconManager.setIconPack(launcherApp, null)
        }
    }

    override fun onPurchaseChanged(purchases: PurchaseFlags) {
        // The purchases argument is not read; validateSelection asks purchaseManager for the
        // current flags.
        val items = loadIconPacks()
        val currentPack = iconManager.iconPackPackage
        validateSelection(items, currentPack)
    }


    fun showChooser(config: AppUsageRecord? = null) {
        val items = loadIconPacks()
        val currentPack = iconManager.iconPackPackage
        validateSelection(items, currentPack)

        // The && binds tighter than the ||. The "~none~" entry is shown for the global chooser, or
        // when editing a type-0 app while a pack is active. The label depends on which of these
        // two cases applies.
        if (config == null || config.iconRecord.type == 0 && currentPack != null) {
            val labelRes = if (config == null)
                R.string.icon_pack_none
            else
                R.string.edit_icon_no_icon_pack
            items.add(0, IconPackInfo("~none~", context.getString(labelRes)))
        }
        // Because "~reset~" is inserted at 0 after "~none~", the order becomes reset, none, dots,
        // then the sorted packs, with "~more~" last.
        if (config != null && config.hasCustomIcon())
            items.add(0, IconPackInfo("~reset~", context.getString(R.string.edit_reset_icon)))
        items.add(IconPackInfo("~more~", context.getString(R.string.dialog_button_get_more_icon_packs)))

        // When no pack is set, "~none~" is passed as the current selection.
        IconPackDialogFactory(
            launcherApp, items, this, config, currentPack ?: "~none~"
        ).showPackPicker()
    }
}

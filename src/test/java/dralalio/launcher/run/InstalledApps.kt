package dralalio.launcher.run

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.res.ApkAssets
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Process
import com.google.common.collect.Multimap
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowPackageManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/**
 * The host's part of starting the launcher: the apps of the device, installed into Robolectric's package manager,
 * LauncherApps and AppWidgetManager. A file gives one a line (# starts a comment; a label with spaces may be quoted):
 * - `package activity label`: a launchable app;
 * - `handles package action [data scheme]`: that app's activity handles the intent too (the device's default apps);
 * - `shortcut package id label`: a dynamic shortcut the app publishes;
 * - `shortcutconfig package activity label`: an activity that creates shortcuts;
 * - `widget package provider label [configure activity]`: a widget provider;
 * - `pack package label`: an icon-pack app, its appfilter and drawables built from src/test/resources/iconpack.
 */
data class InstalledApp(val packageName: String, val activity: String, val label: String) {
    /**
     * Computed on each read from the package and activity.
     */
    val component get() = ComponentName(packageName, activity)
    /**
     * Declared in the body, so the data class's equals and hashCode ignore it.
     */
    val handled = ArrayList<IntentFilter>()
}

class Device {
    val apps = ArrayList<InstalledApp>()
    /**
     * Each entry is package, shortcut id and label.
     */
    val shortcuts = ArrayList<Triple<String, String, String>>()
    val shortcutConfigs = ArrayList<InstalledApp>()
    /**
     * A provider and the name of its optional configure activity.
     */
    val widgets = ArrayList<Pair<InstalledApp, String?>>()
    /**
     * Each entry is a package and its label.
     */
    val packs = ArrayList<Pair<String, String>>()
}

object InstalledApps {
    private val user get() = Process.myUserHandle()

    /** The words of [line]: split at spaces, "quoted text" is one word. */
    fun words(line: String): List<String> =
        Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.toList()

    fun read(file: File): Device {
        val device = Device()
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val words = words(line)
            // Every form has at least three words, so words[1] and words[2] always exist.
            require(words.size >= 3) { "Expected at least three words: $line" }
            // The words after the third, joined with single spaces.
            val rest = words.drop(3).joinToString(" ")
            when (words[0]) {
                "handles" -> {
                    // A handles line must come after its app's line.
                    val app = device.apps.firstOrNull { it.packageName == words[1] } ?: error("No app ${words[1]} before: $line")
                    app.handled.add(IntentFilter(words[2]).apply {
                        addCategory(Intent.CATEGORY_DEFAULT)
                        words.getOrNull(3)?.let(::addDataScheme)
                    })
                }
                "shortcut" -> device.shortcuts.add(Triple(words[1], words[2], rest))
                "shortcutconfig" -> device.shortcutConfigs.add(InstalledApp(words[1], words[2], rest))
                "widget" -> device.widgets.add(InstalledApp(words[1], words[2], words.getOrElse(3) { words[2] }) to words.getOrNull(4))
                "pack" -> device.packs.add(words[1] to words.drop(2).joinToString(" "))
                else -> device.apps.add(InstalledApp(words[0], words[1], words.drop(2).joinToString(" ")))
            }
        }
        return device
    }

    fun install(context: Context, device: Device) {
        // A phone can tell its location.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        // Apps are installed first, so the shortcuts below can find their app.
        device.apps.forEach { install(context, it) }
        val launcherApps = shadowOf(context.getSystemService(LauncherApps::class.java))
        // Lets the launcher query and pin shortcuts.
        launcherApps.setHasShortcutHostPermission(true)
        for ((packageName, id, label) in device.shortcuts) {
            // A shortcut needs its app's line in the same file.
            val main = device.apps.firstOrNull { it.packageName == packageName } ?: error("No app $packageName for its shortcut")
            launcherApps.addDynamicShortcut(shortcut(context, main, id, label))
        }
        for (config in device.shortcutConfigs) {
            val info = launcherActivity(context, config, IntentFilter(Intent.ACTION_CREATE_SHORTCUT).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            })
            launcherApps.addShortcutConfigActivity(user, info)
        }
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        for ((provider, configure) in device.widgets) {
            // An already installed package is reused as it is.
            val applicationInfo = installPackage(context, provider.packageName, provider.label)
            val density = context.resources.displayMetrics.density
            val info = AppWidgetProviderInfo().apply {
                this.provider = provider.component
                label = provider.label
                providerInfo = ActivityInfo().apply {
                    packageName = provider.packageName
                    name = provider.activity
                    nonLocalizedLabel = provider.label
                    this.applicationInfo = applicationInfo
                }
                // Sizes in dp turned into pixels: at density 2.0, 250 dp gives 500 px.
                minWidth = (250 * density).toInt()
                minHeight = (110 * density).toInt()
                minResizeWidth = (110 * density).toInt()
                minResizeHeight = (40 * density).toInt()
                resizeMode = AppWidgetProviderInfo.RESIZE_BOTH
                widgetCategory = AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN
                // The configure activity becomes an exported activity that handles
                // APPWIDGET_CONFIGURE.
                this.configure = configure?.let {
                    launcherActivity(context, InstalledApp(provider.packageName, it, provider.label),
                        IntentFilter(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).componentName
                }
            }
            widgets.addInstalledProvider(info)
            // Registered both ways, so a query for all providers and one for this profile each
            // find it.
            widgets.addInstalledProvidersForProfile(user, info)
        }
        for ((packageName, label) in device.packs) installPack(context, packageName, label)
    }

    /** Installs [app] (a launchable activity of its package) as the package installer does. */
    fun install(context: Context, app: InstalledApp) {
        val info = launcherActivity(context, app, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The extra intent filters from handles lines go on the app's launchable activity.
        app.handled.forEach { shadowOf(context.packageManager).addIntentFilterForActivity(app.component, it) }
        val launcherApps = shadowOf(context.getSystemService(LauncherApps::class.java))
        launcherApps.addActivity(user, info)
        launcherApps.addEnabledPackage(user, app.packageName)
    }

    /** Installs [app] on the running device: LauncherApps tells its callbacks. */
    fun installNow(context: Context, app: InstalledApp) {
        install(context, app)
        // Callbacks are told only after the app is fully installed.
        shadowOf(context.getSystemService(LauncherApps::class.java)).notifyPackageAdded(app.packageName)
    }

    /** Removes the package and all it had from the device, and LauncherApps tells its callbacks; false if it was not
     * installed. */
    fun uninstall(context: Context, packageName: String): Boolean {
        val packageManager = shadowOf(context.packageManager)
        // getPackageInfo throws for an unknown package, so nothing is removed and false is
        // returned.
        if (runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isFailure) return false
        packageManager.deletePackage(packageName)
        // These are ShadowLauncherApps' static stores of activities, enabled packages and
        // shortcuts.
        for (field in listOf("activityList", "shortcutActivityList")) {
            ReflectionHelpers.getStaticField<Multimap<*, LauncherActivityInfo>>(ShadowLauncherApps::class.java, field)
                .entries().removeIf { it.value.componentName.packageName == packageName }
        }
        ReflectionHelpers.getStaticField<Multimap<*, String>>(ShadowLauncherApps::class.java, "enabledPackages")
            .entries().removeIf { it.value == packageName }
        ReflectionHelpers.getStaticField<MutableList<ShortcutInfo>>(ShadowLauncherApps::class.java, "shortcuts")
            .removeIf { it.`package` == packageName }
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        AppWidgetManager.getInstance(context).installedProviders.filter { it.provider.packageName == packageName }
            .forEach { widgets.removeInstalledProvider(it) }
        // Drops an icon pack's resources stored by installPack.
        ShadowPackageManager.resources.remove(packageName)
        shadowOf(context.getSystemService(LauncherApps::class.java)).notifyPackageRemoved(packageName)
        return true
    }

    private fun installPackage(context: Context, packageName: String, label: String): ApplicationInfo {
        // An installed package returns its existing info, which keeps the label it was installed
        // with.
        runCatching { return context.packageManager.getApplicationInfo(packageName, 0) }
        val applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            name = label
            nonLocalizedLabel = label
            flags = ApplicationInfo.FLAG_INSTALLED
            enabled = true
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            this.applicationInfo = applicationInfo
            firstInstallTime = System.currentTimeMillis()
        })
        return applicationInfo
    }

    /** An exported activity of [app]'s package (installed first if need be) that handles [filter]. */
    private fun launcherActivity(context: Context, app: InstalledApp, filter: IntentFilter): LauncherActivityInfo {
        val applicationInfo = installPackage(context, app.packageName, app.label)
        val packageManager = shadowOf(context.packageManager)
        val activityInfo = packageManager.addActivityIfNotPresent(app.component).apply {
            nonLocalizedLabel = app.label
            this.applicationInfo = applicationInfo
            exported = true
            enabled = true
        }
        packageManager.addIntentFilterForActivity(app.component, filter)
        val internal = LauncherActivityInfoInternal(activityInfo, IncrementalStatesInfo(false, 1f, 0L), user)
        // LauncherActivityInfo is built through this constructor by reflection.
        return ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, internal),
        )
    }

    private fun shortcut(context: Context, app: InstalledApp, id: String, label: String): ShortcutInfo {
        // The shortcut is published under the app's package rather than the launcher's.
        val publisher = object : ContextWrapper(context) {
            override fun getPackageName() = app.packageName
        }
        return ShortcutInfo.Builder(publisher, id)
            .setShortLabel(label)
            .setActivity(app.component)
            .setIntent(Intent(Intent.ACTION_VIEW).setPackage(app.packageName).putExtra("shortcut", id))
            .build()
            .apply { addFlags(ShortcutInfo.FLAG_DYNAMIC) }
    }

    /** An icon-pack app: its resources (appfilter, drawables) are built by aapt as the pack's APK would hold them. */
    private fun installPack(context: Context, packageName: String, label: String) {
        val app = InstalledApp(packageName, "$packageName.IconPack", label)
        // The pack's activity handles both theme actions that launchers look for.
        for (action in listOf("com.novalauncher.THEME", "org.adw.launcher.THEMES")) {
            launcherActivity(context, app, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val apk = File("target/host/$packageName/pack.apk").absoluteFile
        val manifest = File(apk.parentFile, "AndroidManifest.xml")
        apk.parentFile.mkdirs()
        manifest.writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$packageName\" />")
        // Needs aapt on the PATH and framework-res.apk at this path on the host.
        val aapt = ProcessBuilder(
            "aapt", "package", "-f", "-M", manifest.path, "-S", "src/test/resources/iconpack/res",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path,
        ).redirectErrorStream(true).start()
        // The output is read before waitFor, so aapt cannot block on a full pipe.
        val output = aapt.inputStream.bufferedReader().readText()
        check(aapt.waitFor() == 0) { "aapt could not build the icon pack: $output" }
        val assets = AssetManager.Builder().apply {
            // System assets come first, so the pack's resources can refer to the framework's.
            AssetManager.getSystem().apkAssets.forEach { addApkAssets(it) }
            addApkAssets(ApkAssets.loadFromPath(apk.path))
        }.build()
        // Stored under the package name, where uninstall removes them again.
        @Suppress("DEPRECATION")
        ShadowPackageManager.resources[packageName] =
            Resources(assets, context.resources.displayMetrics, context.resources.configuration)
    }
}

package dralalio.launcher.run

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Process
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/**
 * The host's part of starting the launcher: the launchable apps of the device, installed into Robolectric's package
 * manager and LauncherApps. A file gives one app a line: `package activity label` (# starts a comment); a line
 * `handles package action [data scheme]` makes that app's activity one that handles the intent too (the device's
 * default apps: dial, text, browse, take pictures).
 */
data class InstalledApp(val packageName: String, val activity: String, val label: String) {
    val component get() = ComponentName(packageName, activity)
    val handled = ArrayList<IntentFilter>()
}

object InstalledApps {
    fun read(file: File): List<InstalledApp> {
        val apps = ArrayList<InstalledApp>()
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val parts = line.split(Regex("\\s+"), limit = 3)
            require(parts.size == 3) { "Expected 'package activity label': $line" }
            if (parts[0] != "handles") {
                apps.add(InstalledApp(parts[0], parts[1], parts[2]))
                continue
            }
            val app = apps.firstOrNull { it.packageName == parts[1] } ?: error("No app ${parts[1]} before: $line")
            val (action, scheme) = parts[2].split(Regex("\\s+")).let { it[0] to it.getOrNull(1) }
            app.handled.add(IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                scheme?.let(::addDataScheme)
            })
        }
        return apps
    }

    fun install(context: Context, apps: List<InstalledApp>) {
        val packageManager = shadowOf(context.packageManager)
        val launcherApps = shadowOf(context.getSystemService(LauncherApps::class.java))
        val user = Process.myUserHandle()
        for (app in apps) {
            val applicationInfo = ApplicationInfo().apply {
                packageName = app.packageName
                name = app.label
                nonLocalizedLabel = app.label
                flags = ApplicationInfo.FLAG_INSTALLED
                enabled = true
            }
            packageManager.installPackage(PackageInfo().apply {
                packageName = app.packageName
                this.applicationInfo = applicationInfo
                firstInstallTime = System.currentTimeMillis()
            })
            val activityInfo = packageManager.addActivityIfNotPresent(app.component).apply {
                nonLocalizedLabel = app.label
                this.applicationInfo = applicationInfo
                exported = true
                enabled = true
            }
            packageManager.addIntentFilterForActivity(app.component, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
            app.handled.forEach { packageManager.addIntentFilterForActivity(app.component, it) }
            val internal = LauncherActivityInfoInternal(activityInfo, IncrementalStatesInfo(false, 1f, 0L), user)
            val info = ReflectionHelpers.callConstructor(
                LauncherActivityInfo::class.java,
                ClassParameter.from(Context::class.java, context),
                ClassParameter.from(LauncherActivityInfoInternal::class.java, internal),
            )
            launcherApps.addActivity(user, info)
            launcherApps.addEnabledPackage(user, app.packageName)
        }
    }
}

package dralalio.launcher.sesame

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import app.weather.AppConfig
import app.weather.AppUsageRecord
import app.weather.IconRecord
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.AdaptiveIconManager
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.LauncherUtil
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class SesameShortcutItem2(
  core: LauncherContext,
  val shortcut: SesameShortcut,
  i: Int,
  private val iconProvider: IconGenerator
) : AppUsageRecord(
  core, AppConfig(
    shortcut.packageName ?: "ninja.sesame.app.edge",
    Process.myUserHandle()
  ), IconRecord(i, 3)
) {

  val appName: String?

  companion object;

  init {
    appName =
      if (shortcut.type != "suggestion") if (shortcut.type != "appComponent") core.homeGrid.getVisibleApps().find {
        it.config.packageName == shortcut.packageName
      }?.label?.toString() else null else null
    LauncherUtil.checkOnMainThread()
    updateSectionHeader(i)
  }

  override fun getIcon(): Drawable {
    if (shortcut.type == "suggestion") return ShortcutIcons.createShortcutIcon(launcher, null, label, null)
    if (shortcut.type == "quickSearch") {
      shortcut.packageName?.let { pkgName ->
        val className = shortcut.componentName?.let { componentName ->
          ComponentName.unflattenFromString(componentName)?.className
        }
        // fall back to the package-wide icon when the component has none
        val user = launcher.userHelper.getUserSerial(launcher.userHelper.getCurrentUser())
        val bytes = className?.let {
          launcher.database.appDao().find(pkgName, it, user)?.icon
        } ?: launcher.database.appDao().findByPackage(
          pkgName,
          user
        ).firstOrNull()?.icon
        val icon = AdaptiveIconManager.bytesToIcon(bytes)
        if (icon != null) return icon
      }
    }
    return this.iconProvider.wrapIcon(
      ShortcutIcons.createShortcutIcon(
        this.launcher,
        this.shortcut.iconUri,
        this.shortcut.plainLabel,
        this.shortcut.packageName
      ), this.config.user, this.launcher.iconManager.reshapeNonAdaptiveIcons
    )
  }

  fun updateSectionHeader(i: Int) {
    setLabels(
      this.shortcut.plainLabel,
      null,
      "#",
      null,
      0,
      ScrollbarSection.noneSection,
      0,
      0
    )
  }

  val contactActions: List<ShortcutAction>
    get() = this.shortcut.actions.filter { arrayOf("sms", "email", "call").contains(it.category) }

  override val isDynamic: Boolean
    get() = true

  override fun onClick(
    core: LauncherContext,
    view: View?,
    item: ListItem,
    bundle: Bundle?
  ) {
    core.sesame.runShortcutAction(this.shortcut)
  }

}

package dralalio.launcher.sesame

import android.Manifest.permission.CALL_PHONE
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import app.weather.AppConfig
import app.weather.AppUsageRecord
import app.weather.DeviceFlags
import app.weather.IconRecord
import app.weather.ListItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.FeatureFlags
import kotlinx.coroutines.launch
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** Launcher item for a single (non-"open") action of a Sesame shortcut. */
class SesameShortcutItem(
      core: LauncherCore,
      val shortcut: SesameShortcut,
      val action: ShortcutAction
) : AppUsageRecord(
      launcher = core,
      config = AppConfig(shortcut.packageName ?: "ninja.sesame.app.edge", Process.myUserHandle()),
      icon = IconRecord(action.category.hashCode(), 4)
) {
  init {
    require(action.category != "open")
    updateLabel(id = action.category.hashCode())
  }

  override fun getIcon(): Drawable? {
    return ShortcutIcons.getActionIcon(
          launcher,
          action.category,
          shortcut.packageName)
  }

  override val isEnabled: Boolean get() = DeviceFlags.isSesameEnabled()

  override fun onClick(host: LauncherContext, view: View?, item: ListItem, options: Bundle?) {
    val p = host.permissionManager
    if (action.category == "call" && !FeatureFlags.telecomDisabled && FeatureFlags.callsEnabled &&
          !p.isPermissionGranted(CALL_PHONE) && p.hasTelephonyFeature()) {
      // ask for the call permission instead of launching the call action

      host.launch {
        p.requestPermission(CALL_PHONE)
      }

      return
    }

    val intent = action.intent
          .addCategory("android.intent.category.LAUNCHER")
          .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED))
    host.sesame.launchIntent(intent)
  }

  fun updateLabel(id: Int) {
    setLabels(action.label ?: "", null, "#", null, 0, ScrollbarSection.noneSection, 0, 0)
  }
}

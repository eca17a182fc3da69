/*
 * Builds the icon-pack selection dialogs and carries out the choice made in them. Each entry gets
 * its preview drawable from loadDrawable off the main thread, where sentinel names such as
 * "~reset~" map to built-in action icons and other names to the installed app's icon. applyIcon
 * then dispatches on the chosen entry: "~more~" opens the chooser's pack dialog, a null callback
 * changes the launcher-wide icon pack, and a non-null callback changes one target's icon through
 * IconPackChooser. The internal members are shared with PackPickerCallback and
 * DotsPackDialogListener, which receive this factory.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import common.AppInfoTarget
import app.weather.AppUsageRecord
import app.weather.IconSpec
import common.getColorCompat
import common.getDrawableCompat

import dralalio.launcher.R
import dralalio.launcher.core.IconSettings
import dralalio.launcher.dialog.SelectionSheet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IconPackDialogFactory(
    internal val launcher: IconSettings,
    internal val iconItems: List<IconPackInfo>,
    private val chooser: IconPackChooser,
    internal val callback: AppUsageRecord?,
    internal val defaultPackage: String
) {

    internal val context = launcher.context

    internal val packageManager = context.packageManager

    internal val iconGenerator = launcher.iconManager.iconGenerator

    // Entries named like "~reset~" are built-in actions rather than installed icon packs
    internal suspend fun loadDrawable(packageInfo: IconPackInfo): Drawable? {
        // PackageManager lookups and drawable loading can block, so the whole preview is built on
        // the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val drawable = when (packageInfo.packageName) {
                "~reset~" ->
                    createIconDrawable(context, context.getDrawableCompat(R.drawable.ic_replay_24dp))

                "~none~" ->
                    createIconDrawable(context, context.getDrawableCompat(R.drawable.ic_block_white_24dp))

                "~more~" ->
                    createIconDrawable(context, context.getDrawableCompat(R.drawable.ic_get_app_24dp))

                "~dots~" ->
                    IconSpec(context,
                        context.getDrawableCompat(R.drawable.ic_dots_icon_pack),
                        foregroundColor = context.getColorCompat(R.color.white), scale = 0.7878788f)

                else -> try {
                    packageManager.getApplicationIcon(packageInfo.packageName)
                } catch (e: PackageManager.NameNotFoundException) {
                    // Returns null from withContext directly, so a pack that is no longer
                    // installed gets no preview and skips wrapIcon.
                    return@withContext null
                }
            }

            // Every preview that was found, including the sentinel action icons, is wrapped for
            // the current user.
            iconGenerator.wrapIcon(drawable, launcher.userHelper.getCurrentUser())
        }
    }

    internal fun createIconDrawable(context: Context, drawable: Drawable): Drawable {
        return IconSpec(context, drawable,
            context.getColorCompat(R.color.grey_900),
            context.getColorCompat(R.color.white))
    }

    fun showPackPicker() {
        launcher.dialogManager.show(SelectionSheet(launcher, PackPickerCallback(this)))
    }

    internal fun showIconDialog(item: IconPackInfo, callback: AppUsageRecord?) {
        val iconPack = DotsIconPack(context)

        // Only the "~dots~" entry may open this dialog; any other entry throws
        // IllegalArgumentException after the DotsIconPack has been created.
        require(item.packageName == "~dots~")

        launcher.dialogManager.show(builder = DotsPackDialogListener(this, iconPack, item, callback))
    }

    internal fun applyIcon(item: IconPackInfo, callback: AppUsageRecord?) {
        // "~more~" only opens the chooser's pack dialog and applies nothing.
        if (item.packageName == "~more~") {
            chooser.showPackDialog()

            return
        }

        // Without a target this changes the global pack, and "~none~" becomes null, e.g. choosing
        // "~none~" calls setIconPack(launcher, null).
        if (callback == null) {
            val selectedItem = if (item.packageName == "~none~") null else item
            launcher.iconManager.setIconPack(launcher, selectedItem)
        } else {
            when (item.packageName) {
                "~none~" ->
                    chooser.applyIcon(callback, NoneIconSource)

                "~reset~" -> {
                    // Resetting hands the target back to the chooser's pickIcon, then logs the
                    // reset.
                    chooser.pickIcon(callback)
                    launcher.eventLogger.logEvent("reset_custom_icon")
                }

                else -> {
                    // A null result means the pack's resources could not be loaded, which leads to
                    // the fallback branch below.
                    val resources = IconPackChooser.getPackageResources(launcher.appContext, item.packageName)
                    if (resources != null) {
                        // The logged event tells whether the chosen pack is defaultPackage or
                        // another pack.
                        val event = if (item.packageName == defaultPackage)
                            "custom_icon_default_pack" else "custom_icon_different_pack"
                        launcher.eventLogger.logEvent(event)

                        chooser.applyIconOnUi(callback, IconPackData(launcher.context, resources, item.packageName))
                    } else {
                        // The default pack without resources means the app's own icon, so reset instead
                        if (item.packageName == defaultPackage && callback is AppInfoTarget) {
                            // If the target cannot be reset, nothing is applied and nothing is
                            // logged.
                            if (callback.canReset()) {
                                chooser.pickIcon(callback)
                                launcher.eventLogger.logEvent("reset_custom_icon")
                            }
                        } else {
                            // Any other pack without resources is applied by its package name
                            // alone.
                            chooser.applyIcon(callback, StringIconSource(item.packageName))
                        }
                    }
                }
            }
        }
    }
}

/*
 * Keeps the launcher's theme in step with the wallpaper and the user's stored choices. Night mode
 * and dark text come from preference keys: the user's background and text modes, plus wallpaper
 * flags that checkWallpaperUpdate writes when WallpaperChecker reports. When a flag changes,
 * applyNightMode or updateDarkText runs again. The wallpaper layout passes through
 * updateThemeConfig into a LiveData that observers watch. Construction reads the black-theme
 * preference, registers for shutdown and resolves night mode and dark text once; the theme
 * resource getters depend on that state.
 */
package theming

import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import app.weather.BackgroundDialogBuilder
import app.weather.IntentHelper
import app.weather.LayoutState
import app.weather.TextColorDialogBuilder
import app.weather.screenRect
import common.ErrorReporter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.core.ShutdownListener
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import app.weather.ActionEvent
import app.weather.HomeEvent

// Background modes: 0 = automatic, 1 = light, 2 = dark, 3 = hybrid
// Text color modes: 0 = automatic, 1 = light, 2 = dark
open class ThemingManager(val launcherApp: LauncherCore) : ShutdownListener {

    /**
     * Resolved dark-text flag. Only updateDarkText writes it, so it keeps its old value after a
     * preference change until that method runs.
     */
    private var darkTextEnabled = false
    internal var useBlackAsDarkTheme = false
        private set

    internal val context = launcherApp.isDeclared()
    internal val prefs = launcherApp.prefs
    /**
     * Latest layout given to updateThemeConfig, first loaded from preferences. It can differ from
     * the LiveData value when updateWallpaper was called with another layout.
     */
    private var themeConfig = LayoutState.load(context, prefs)
    /**
     * Starts equal to themeConfig, so the first updateThemeConfig call publishes its layout.
     */
    private val themeLiveData = MutableLiveData(themeConfig)
    private val wallpaperManager = WallpaperManager.getInstance(context)

    /**
     * Runs after the property initializers above, so prefs is ready; the black-theme flag is read
     * before anything else.
     */
    init {
        useBlackAsDarkTheme =
            prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)

        launcherApp.addShutdownListener(this)
        applyNightMode()
        updateDarkText()
    }

    /**
     * When the feature flag asks for it, WallpaperManager decides whether setting a wallpaper is
     * allowed; otherwise it is always allowed.
     */
    private fun isWallpaperSetAllowed() =
        if (FeatureFlags.requiresWallpaperPermission) {
            wallpaperManager.isSetWallpaperAllowed
        } else {
            true
        }

    /**
     * Calls the empty onThemeChanged hook, which subclasses may override.
     */
    override fun shutdown() {
        onThemeChanged()
    }

    protected open fun onThemeChanged() {}

    /**
     * Runs on the Default dispatcher. It reads the display's real size, which includes system
     * decorations, and suggests it as the wallpaper size. Failures are reported, not thrown.
     */
    fun suggestWallpaperDimensions() {
        launcherApp.launch(Dispatchers.Default) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            windowManager.defaultDisplay.getRealSize(size)
            try {
                getWallpaperManager().suggestDesiredDimensions(size.x, size.y)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    fun getThemeConfig() = themeConfig

    /**
     * The LiveData follows the config only while it still holds the previous config. Example: if
     * updateWallpaper published layout B while themeConfig was A, then updateThemeConfig(C) stores
     * C but leaves B published.
     */
    internal fun updateThemeConfig(config: LayoutState) {
        val shouldSetWallpaper = themeLiveData.value == themeConfig

        themeConfig = config
        if (shouldSetWallpaper) {
            updateWallpaper(config)
        }
    }

    /**
     * Only stores and persists the flag. Theme resources chosen afterwards use the new value, but
     * nothing here recreates screens.
     */
    internal fun updateUseBlackAsDarkTheme(enabled: Boolean) {
        useBlackAsDarkTheme = enabled
        prefs.edit {
            putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", enabled)
        }
    }

    /**
     * Stored modes 1 and 2 equal AppCompatDelegate's MODE_NIGHT_NO and MODE_NIGHT_YES, so they
     * pass straight through. For 0 and 3 the mode is light when the system-theme flag is on and
     * the mode is 0, or when the wallpaper is not dark; otherwise it is dark. Example: mode 3 with
     * a dark wallpaper gives MODE_NIGHT_YES even with the system-theme flag on. Any other value
     * throws.
     */
    internal fun applyNightMode() {
        val mode = darkBackgroundMode
        when (mode) {
            AppCompatDelegate.MODE_NIGHT_NO,
            AppCompatDelegate.MODE_NIGHT_YES -> AppCompatDelegate.setDefaultNightMode(mode)
            0, 3 -> {
                val resolvedMode = when {
                    (FeatureFlags.useSystemTheme && mode != 3)
                            || !isWallpaperDarkBackground -> {
                        // With invertDarkMode on, the light case defers to the system setting
                        // instead of forcing light.
                        if (FeatureFlags.invertDarkMode) {
                            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        } else {
                            AppCompatDelegate.MODE_NIGHT_NO
                        }
                    }
                    else -> AppCompatDelegate.MODE_NIGHT_YES
                }
                AppCompatDelegate.setDefaultNightMode(resolvedMode)
            }
            else -> throw SwitchCaseException(mode)
        }
    }

    /**
     * The default argument reads the stored mode, but callers may pass another one. Mode 0 follows
     * the wallpaper flag; other values throw.
     */
    internal fun updateDarkText(mode: Int = darkTextMode) {
        darkTextEnabled = when (mode) {
            0 -> isWallpaperDarkText
            1 -> false
            2 -> true
            else -> throw SwitchCaseException(mode)
        }
    }

    /**
     * In automatic mode the label is joined, through the concatenation_dot string, with the name
     * of the colour currently resolved. Explicit modes show the label alone.
     */
    val darkTextSummary: CharSequence
        get() {
            val mode = darkTextMode
            val label = getDarkTextLabel(mode)
            return if (mode == 0) {
                val value =
                    context.getString(
                        if (darkTextEnabled) R.string.text_color_dark else R.string.text_color_light
                    )
                context.getString(R.string.concatenation_dot, label, value)
            } else {
                label
            }
        }

    /**
     * Appends the black-theme preference title to the background label when that option is on.
     */
    val themeLabel: CharSequence
        get() {
            val label = getBackgroundLabel(darkBackgroundMode)
            return if (useBlackAsDarkTheme) {
                context.getString(
                    R.string.concatenation_dot,
                    label,
                    context.getText(R.string.pref_use_black_as_dark_theme)
                )
            } else {
                label
            }
        }

    /**
     * The mode 0 label matches applyNightMode's flag checks, with the system-theme flag taking
     * precedence over invertDarkMode.
     */
    internal fun getBackgroundLabel(mode: Int): CharSequence =
        context.getText(
            when (mode) {
                0 -> {
                    when {
                        FeatureFlags.useSystemTheme -> R.string.background_color_system
                        FeatureFlags.invertDarkMode -> R.string.background_color_hybrid
                        else -> R.string.background_color_automatic
                    }
                }
                1 -> R.string.background_color_light
                2 -> R.string.background_color_dark
                3 -> R.string.background_color_hybrid
                else -> throw SwitchCaseException(mode)
            }
        )

    internal fun getDarkTextLabel(mode: Int): CharSequence =
        context.getText(
            when (mode) {
                0 -> R.string.text_color_automatic
                1 -> R.string.text_color_light
                2 -> R.string.text_color_dark
                else -> throw SwitchCaseException(mode)
            }
        )

    /**
     * Chooses one of four styles, first by the black variant and then by the resolved dark-text
     * flag. An activity picks up a change only when it is recreated.
     */
    fun getHomeThemeRes(): Int =
        if (useBlackAsDarkTheme) {
            if (darkTextEnabled) R.style.BaseHomeTheme_Extras_Colors_DarkText_Black
            else R.style.BaseHomeTheme_Extras_Colors_Black
        } else {
            if (darkTextEnabled) R.style.BaseHomeTheme_Extras_Colors_DarkText
            else R.style.BaseHomeTheme_Extras_Colors
        }

    fun getDetailsThemeRes() =
        if (useBlackAsDarkTheme) R.style.DetailsTheme_Black else R.style.DetailsTheme

    fun getSettingsThemeRes() =
        if (useBlackAsDarkTheme) R.style.SettingsTheme_Black else R.style.SettingsTheme

    /**
     * Sets horizontal offset 0 and vertical offset 0.5. Any exception is swallowed.
     */
    fun resetWallpaperOffsets(token: IBinder) {
        try {
            wallpaperManager.setWallpaperOffsets(token, 0f, 0.5f)
        } catch (e: Exception) {
            // ignored
        }
    }

    fun getThemeLiveData() = themeLiveData

    fun getWallpaperManager() : WallpaperManager = wallpaperManager

    val isDarkText
        get() = darkTextEnabled

    /**
     * Wallpaper-derived flags written by checkWallpaperUpdate; both default to false.
     */
    internal val isWallpaperDarkBackground
        get() = prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)

    internal val isWallpaperDarkText
        get() = prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)

    /**
     * User-chosen modes; the default 0 means automatic.
     */
    private val darkBackgroundMode
        get() = prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0)

    private val darkTextMode
        get() = prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)

    /**
     * Shows the unavailable message and stops when wallpaper changes are not allowed.
     */
    fun openWallpaperPicker(v: View) {
        if (!isWallpaperSetAllowed()) {
            ErrorReporter.showUnavailable(context)
            return
        }

        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
            .putExtra(
                "com.android.launcher3.WALLPAPER_OFFSET",
                if (DrawableUtils.Tinter.shouldOffsetWallpaper()) 1 else 0
            )
            .putExtra("com.android.launcher3.WALLPAPER_FLAVOR", "focus_wallpaper")

        // Target the configured picker app when it is installed
        val pickerPackage = context.getString(R.string.wallpaper_picker_package)
        // Targets the configured picker only when its package name is non-empty and installed;
        // otherwise the system resolves the intent.
        if (pickerPackage.isNotEmpty()
            && LauncherUtil.getApplicationInfo(context.packageManager, pickerPackage) != null
        ) {
            intent.setPackage(pickerPackage)
        }
        IntentHelper.prepareIntent(intent)
        // Animation options come from the tapped view, falling back to defaults when it provides
        // none.
        intent.sourceBounds = v.screenRect

        val options = with(ActivityLaunchUtil) {
            getLaunchOptions(v) ?: getDefaultLaunchOptions(context)
        }
        // A missing handler shows the not-found message; any other failure is reported with the
        // context.
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showNotFound(context)
        } catch (e: Exception) {
            ErrorReporter.report(e, context)
        }
    }

    /**
     * Each flag is compared with its stored value before writing, so night mode and dark text are
     * re-resolved only on a real change. The edit must come first because applyNightMode and
     * updateDarkText read preferences. With edit's default apply, the in-memory values update
     * before it returns.
     */
    fun checkWallpaperUpdate(thumbnailUpdated: Boolean) {
        WallpaperChecker(launcherApp, wallpaperManager, thumbnailUpdated) { info ->
            val shouldApplyNightMode =
                isWallpaperDarkBackground != info.isDarkBackground
            val shouldUpdateDarkText = isWallpaperDarkText != info.isDarkText

            prefs.edit {
                putInt("dralalio.launcher.key.WALLPAPER_ID", info.id)
                info.layout.save(this)
                if (shouldApplyNightMode) {
                    putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", info.isDarkBackground)
                }
                if (shouldUpdateDarkText) {
                    putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", info.isDarkText)
                }
            }
            if (shouldApplyNightMode) {
                applyNightMode()
            }
            // The home theme resource depends on dark text, so the home activity is asked to
            // recreate.
            if (shouldUpdateDarkText) {
                updateDarkText()
                launcherApp.launch {
                    launcherApp.homeEvents.dispatch(HomeEvent.RECREATE_HOME_ACTIVITY)
                }
            }
            // The layout is always passed on; updateThemeConfig decides whether it reaches the
            // LiveData.
            updateThemeConfig(info.layout)
        }
    }

    /**
     * Refreshes without marking the thumbnail as updated.
     */
    open fun onWallpaperRefresh() {
        checkWallpaperUpdate(false)
    }

    /**
     * Sends a tap command at dest's coordinates with z 0 and no extras.
     */
    fun sendWallpaperTap(token: IBinder, dest: Point) {
        wallpaperManager.sendWallpaperCommand(
            token,
            WallpaperManager.COMMAND_TAP,
            dest.x,
            dest.y,
            0,
            null
        )
    }

    /**
     * Assigns only on change, so observers are not notified of an equal layout. LiveData requires
     * value to be set on the main thread.
     */
    fun updateWallpaper(layout: LayoutState) {
        if (layout != themeLiveData.value) {
            themeLiveData.value = layout
        }
    }

    /**
     * Builds a selection sheet from the stored text mode and shows it through the dialog manager.
     */
    fun showDarkTextPicker() {
        val mode = darkTextMode
        val builder = TextColorDialogBuilder(this, mode)
        val dialog = SelectionSheet(launcherApp, builder)

        launcherApp.dialogManager.show(dialog)
    }

    /**
     * The activity is passed as a weak reference, so the sheet's builder does not keep it alive.
     */
    fun showBackgroundModeDialog(root: WeakReference<out Activity>) {
        val mode = darkBackgroundMode
        val builder = BackgroundDialogBuilder(this, mode, root)
        val dialog = SelectionSheet(launcherApp, builder)

        launcherApp.dialogManager.show(dialog)
    }

    companion object {

        /**
         * True only while the activity is neither finishing nor destroyed.
         */
        fun isActivityAlive(activity: Activity) = !activity.isFinishing && !activity.isDestroyed

        /**
         * require throws IllegalArgumentException for an Application. The answer comes from the
         * night bits of the given context's uiMode.
         */
        infix fun isNightMode(context: Context): Boolean {
            require(context !is Application)
            return (context.resources.configuration.uiMode
                    and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

        /**
         * The feature flag selects the legacy subclass or this class.
         */
        fun create(
            launcherApp: LauncherCore
        ): ThemingManager = if (FeatureFlags.useLegacyManager) {
                LegacyThemingManager(launcherApp)
            } else {
                ThemingManager(launcherApp)
            }
    }
}

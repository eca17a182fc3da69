/*
 * Manages the launcher's onboarding prompts: changelog dialogs, an update prompt and a
 * set-default-launcher prompt. Each prompt is registered with the launcher's scheduler as a
 * condition, and the scheduler then calls shouldShowTutorial and createTutorial to decide on and
 * build each GridSnapshot. Construction subscribes to ticks and settings, then queues the lowest
 * unseen changelog entry. Each handled entry stores its version code in preferences and queues the
 * next, until none remain and 452 is stored. Ticks rerun the update check at most once per 24
 * hours, and execute reruns it when the save system calls back.
 */
package app.weather

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.view.View
import app.weather.GridSnapshot.DialogHost
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.Task
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.LinkOpener
import dralalio.launcher.util.PackageIntents
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the scheduler condition for SET_DEFAULT_LAUNCHER and UPDATE_LAUNCHER, and receives ticks
 * and save-system callbacks through Tickable and Task.
 */
class IsUpToDateChecker(private val launcher: LauncherCore) : Condition, Tickable, Task {

    /**
     * The value of launcher.isDeclared() serves as the Android context for package queries,
     * activity starts and default-launcher checks throughout.
     */
    private val context = launcher.isDeclared()
    private val scheduler = launcher.scheduler
    private val settings = launcher.saveSystem

    /**
     * Cached result of the last isUpdateRequired call. It stays false until onTick or execute
     * first runs, so showUpdateDialogIfAvailable does nothing before then.
     */
    private var updateAvailable = false
    /**
     * Starting at 0 makes the very first onTick pass the 24-hour gate and run the check at once.
     */
    private var lastCheckTime: Long = 0

    /**
     * Highest changelog version code already handled, kept in preferences. When unset it reads as
     * 452, so no entry (all are 450 or lower) qualifies and showNextDialog returns immediately.
     */
    var changelogVersionCode: Int
        get() = launcher.getPrefs().getInt(KEY_CHANGELOG_VERSION_CODE, 452)
        set(value) = launcher.getPrefs().edit {
            putInt(KEY_CHANGELOG_VERSION_CODE, value)
        }

    /**
     * When nothing is stored, each read returns the current time, so the elapsed time computed in
     * createTutorial is about zero and the first-time text is chosen.
     */
    var firstStartTime: Long
        get() = launcher.getPrefs().getLong(KEY_FIRST_START_TIME, System.currentTimeMillis())
        set(value) = launcher.getPrefs().edit {
            putLong(KEY_FIRST_START_TIME, value)
        }

    /**
     * Listeners are registered before showNextDialog so this object already receives ticks and
     * save-system calls when the first changelog entry is queued.
     */
    init {
        launcher.tickListeners.addListener(this)
        settings.addListener(this)

        if (DeviceFlags.isTestDevice()) {
            // 451 is above every entry's version code, so showNextDialog finds no candidate and
            // then stores 452.
            changelogVersionCode = 451
        }

        showNextDialog()
    }

    private fun showNextDialog() {
        val changelog = changelogVersionCode
        // 452 marks every entry as seen, so the entry list is not built at all.
        if (changelog == 452) {
            return
        }

        // Picks the lowest eligible entry above the stored code. For example, stored 420 leaves
        // 439, 440 and 450; 439 is queued if its condition holds. When none qualify, 452 is stored
        // so later calls return early.
        buildEntries()
            .filter { it.versionCode > changelog && it.condition(launcher) }
            .minByOrNull { it.versionCode }
            ?.markShown()
            ?: run {
                changelogVersionCode = 452
            }
    }

    /**
     * Checks run in a fixed order and the first true result wins: feature preview, the absolute
     * time threshold, the remote minimum version (or a second time threshold when it is absent),
     * and finally the blacklist.
     */
    private fun isUpdateRequired(): Boolean {
        if (DeviceFlags.isFeaturePreview()) {
            return true
        }

        val time = System.currentTimeMillis()
        // Once the clock passes this constant, the result is true no matter what the remote
        // settings say.
        if (time > 1631046820730) {
            return true
        }

        val minVersion = readMinVersion()
        // A missing min_version falls back to the second time threshold. Otherwise any value above
        // 452, such as 453, forces the update.
        if (minVersion == null) {
            if (time > 1623270820730L) {
                return true
            }
        } else if (452 < minVersion) {
            return true
        }

        val blacklisted = readBlacklistedVersions()
        // True only when the saved list exists and contains 452.
        return blacklisted != null &&
                blacklisted.isNotEmpty() &&
                blacklisted.contains(452)
    }

    fun isUpdateAvailable(): Boolean = updateAvailable

    /**
     * Builds the package intent and looks for a resolving activity in package com.android.vending.
     * The first match is targeted explicitly and started. The method returns true once a match is
     * found, even if the start fails and ActionFallback reports it. It returns false when no match
     * exists.
     */
    fun launchPlayStore(anchor: View?): Boolean {
        val intent = PackageIntents.buildIntent(context, "dralalio.launcher")

        context.packageManager.queryIntentActivities(intent, 0).forEach {
            if (it.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                intent.component = ComponentName(
                    it.activityInfo.applicationInfo.packageName,
                    it.activityInfo.name
                )

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A null anchor leaves sourceBounds null.
                intent.sourceBounds = anchor?.screenRect
                // prefer options derived from the anchor view, fall back to the default ones
                val options = ActivityLaunchUtil.getLaunchOptions(anchor)
                        ?: ActivityLaunchUtil.getDefaultLaunchOptions(context)
                try {
                    context.startActivity(intent, options)
                } catch (e: ActivityNotFoundException) {
                    ActionFallback.showFallback(context)
                } catch (e: Exception) {
                    ActionFallback.showError(context, e)
                }

                return true
            }
        }

        return false
    }

    /**
     * Tries launchPlayStore first. If no matching activity exists, it opens the saved
     * external_download_link, or the built-in releases URL when that setting is absent.
     */
    fun openDownloadPage(anchor: View?) {
        if (launchPlayStore(anchor)) {
            return
        }

        val url = launcher.saveSystem.getString("external_download_link")
                ?: "https://github.com/example-dev/example-app/releases"
        LinkOpener.openCustomTab(launcher.isDeclared(), url)
    }

    /**
     * Read by the SET_DEFAULT_LAUNCHER check and written by setSuppressLauncherPrompt. When unset
     * it defaults to false, so the prompt is allowed.
     */
    fun isLauncherPromptSuppressed(): Boolean {
        return launcher.getPrefs().getBoolean(KEY_SUPPRESS_SET_LAUNCHER_PROMPT, false)
    }

    fun setSuppressLauncherPrompt(suppress: Boolean) {
        launcher.getPrefs().edit {
            putBoolean(KEY_SUPPRESS_SET_LAUNCHER_PROMPT, suppress)
        }
    }

    fun showUpdateDialogIfAvailable(): Boolean {
        // Relies on the cached flag instead of recomputing, so the answer reflects the last tick
        // or execute call.
        if (!updateAvailable) return false

        launcher.isPinned().show(
            builder = UpdatePromptAction
        )
        return true
    }

    fun requestDefaultLauncherCheck() {
        // Registering does not show anything by itself. The scheduler still asks
        // shouldShowTutorial, which checks the default-launcher state and the suppression flag.
        scheduler.updateRegistration(OnboardingType.SET_DEFAULT_LAUNCHER, this)
    }

    /**
     * Only the two launcher-level events are handled here. Any other event throws
     * SwitchCaseException, because changelog events go to ChangelogEntry instances.
     */
    override fun shouldShowTutorial(event: OnboardingType): Boolean {
        return when (event) {
            OnboardingType.SET_DEFAULT_LAUNCHER -> {
                !LauncherUtil.isDefaultLauncher(launcher.isDeclared()) &&
                        !isLauncherPromptSuppressed()
            }
            OnboardingType.UPDATE_LAUNCHER -> {
                isUpdateRequired()
            }
            else -> throw SwitchCaseException(event)
        }
    }

    override fun createTutorial(event: OnboardingType, host: DialogHost): GridSnapshot {
        return when (event) {
            OnboardingType.SET_DEFAULT_LAUNCHER -> {
                // Milliseconds since the stored first start. For example, 3,600,000 (one hour) is
                // under 86,400,000, so the first-time string is used.
                val installTime = System.currentTimeMillis() - firstStartTime
                val resId = if (installTime < 24 * 60 * 60 * 1000) {
                    R.string.select_home_first_time
                } else {
                    R.string.select_home_again
                }

                GridSnapshot(
                    host,
                    resId,
                    buttonLabelResId = R.string.button_sure,
                    iconResId = R.drawable.ic_home_24dp,
                    clickAction = { snapshot, anchor ->
                        if (LauncherUtil.isDefaultLauncher(context)) {
                            return@GridSnapshot
                        }

                        val launcher = host.app
                        LauncherUtil.openHomeSettings(context, anchor)

                        launcher.launch {
                            // Polls up to 20 times, one second apart, so for about 20 seconds at
                            // most. Each pass re-registers the snapshot's event so the scheduler
                            // can re-evaluate it, and the loop stops early once this launcher
                            // becomes default.
                            for (i in 0 until 20) {
                                if (LauncherUtil.isDefaultLauncher(context)) break

                                delay(1000)
                                launcher.scheduler.updateRegistration(
                                    snapshot.getEvent(),
                                    snapshot.getCondition()
                                )
                            }
                        }
                    }
                )
            }
            OnboardingType.UPDATE_LAUNCHER -> {
                // Reached only when the scheduler found isUpdateRequired true. The button goes
                // through openDownloadPage, so the store is tried before the web link.
                GridSnapshot(
                    host,
                    R.string.update_prompt_title,
                    buttonLabelResId = R.string.update_prompt_positive,
                    iconResId = R.drawable.ic_get_app_24dp,
                    clickAction = { _, anchor ->
                        openDownloadPage(anchor)
                    }
                )
            }
            else -> throw SwitchCaseException(event)
        }
    }

    override fun onTick(tickCount: Long) {
        val time = System.currentTimeMillis()
        // Wall-clock gate of 86,400,000 ms. Ticks inside the window are ignored entirely,
        // including the default-launcher re-registration below.
        if (time > lastCheckTime + 24 * 60 * 60 * 1000) {
            lastCheckTime = time
            updateAvailable = isUpdateRequired()
            if (updateAvailable) {
                // The update prompt is registered only when required, while the default-launcher
                // check is re-registered on every passing tick.
                scheduler.updateRegistration(OnboardingType.UPDATE_LAUNCHER, this)
            }

            requestDefaultLauncherCheck()
        }
    }

    override fun execute() {
        // Unlike onTick, this registers the update prompt unconditionally. The scheduler's later
        // call to shouldShowTutorial recomputes isUpdateRequired anyway.
        updateAvailable = isUpdateRequired()
        scheduler.updateRegistration(OnboardingType.UPDATE_LAUNCHER, this)
    }

    private fun readMinVersion(): Long? {
        return settings.getLong("min_version")
    }

    private fun readBlacklistedVersions(): List<Int>? {
        return settings.getIntList("blacklisted_versions")
    }

    /**
     * Builds fresh entries on each call. Their order does not matter, since showNextDialog selects
     * by minimum version code.
     */
    private fun buildEntries(): List<ChangelogEntry> {
        return listOf(
            ChangelogEntry(100, AlwaysTrueFilter) { entry, host ->
                GridSnapshot(
                    host,
                    R.string.pref_changelog_font_update_title,
                    buttonLabelResId = R.string.button_more,
                    iconResId = R.drawable.ic_flare_24dp,
                    clickAction = { _, _ ->
                        launcher.isPinned().show {
                            setTitleRes(R.string.pref_changelog_font_update_title)

                            setNeutralButton(R.layout.dialog_content_animation, FontClickHandler)
                            setMessage(R.string.pref_changelog_font_update_message)
                            setButtonsRes(R.string.button_learn_more) { view, anchor ->
                                LinkOpener.openUrl(
                                    view.context,
                                    "https://blog.example/p/font-update",
                                    anchor
                                )
                                entry.markHandled(true)
                            }

                            setNegativeButton(R.string.button_dismiss) { _, _ ->
                                entry.markHandled(false)
                            }
                        }
                    }
                )
            },
            ChangelogEntry(420, ChangelogFilter) { entry, host ->
                GridSnapshot(
                    host,
                    R.string.changelog_new_year_update_title,
                    buttonLabelResId = R.string.button_great,
                    iconResId = R.drawable.ic_fireworks_24dp,
                    clickAction = { _, _ ->
                        launcher.isPinned().show {
                            setTitleRes(R.string.changelog_new_year_update_title)
                            setNeutralButton(R.layout.dialog_content_animation, NewYearClickHandler)
                            setMessage(R.string.changelog_new_year_update_message)
                            setButtonsRes(R.string.button_learn_more) { view, anchor ->
                                LinkOpener.openUrl(
                                    view.context,
                                    "https://blog.example/p/new-year-update",
                                    anchor
                                )
                                entry.markHandled(true)
                            }

                            setNegativeButton(R.string.button_dismiss) { _, _ ->
                                entry.markHandled(false)
                            }
                        }
                    }
                )
            },
            ChangelogEntry(439) { entry, host ->
                GridSnapshot(
                    host,
                    R.string.changelog_release_title,
                    buttonLabelResId = R.string.button_great,
                    iconResId = R.drawable.ic_release_version_number_24dp,
                    clickAction = { _, _ ->
                        launcher.isPinned().show {
                            setTitleRes(R.string.changelog_release_title)
                            setMessage(R.string.changelog_release_message)
                            setNeutralButton(R.layout.dialog_content_animation, ReleaseAnimationLauncher)
                            setButtonsRes(R.string.purchase_pro_button_announcement) { view, anchor ->
                                LinkOpener.openUrl(
                                    view.context,
                                    "https://blog.example/p/release",
                                    anchor
                                )
                                entry.markHandled(true)
                            }

                            setNegativeButton(R.string.button_dismiss) { _, _ ->
                                entry.markHandled(false)
                            }
                        }
                    }
                )
            },
            ChangelogEntry(
                440,
                { _ -> settings.getBoolean("show_release_rate_prompt") != false },
                { entry, host ->
                    GridSnapshot(
                        host,
                        R.string.changelog_release_rate_title,
                        buttonLabelResId = R.string.button_more,
                        iconResId = R.drawable.ic_round_star_border_24dp,
                        clickAction = { _, _ ->
                            launcher.isPinned().show {
                                setTitleRes(R.string.changelog_release_rate_title)
                                setMessage(R.string.changelog_release_rate_message)

                                setButtonsRes(R.string.pref_rate) { view, anchor ->
                                    if (!launchPlayStore(anchor)) {
                                        ActionFallback.showFallback(view.context)
                                    }

                                    entry.markHandled(true)
                                }

                                setNegativeButton(R.string.button_dismiss) { _, _ ->
                                    entry.markHandled(false)
                                }
                            }
                        }
                    )
                }
            ),
            ChangelogEntry(450, AlwaysTrueFilter) { entry, host ->
                GridSnapshot(
                    host,
                    R.string.changelog_weather_update_2_title,
                    buttonLabelResId = R.string.button_more,
                    iconResId = R.drawable.ic_sun_24dp,
                    clickAction = { _, _ ->
                        launcher.isPinned().show {
                            setTitleRes(R.string.changelog_weather_update_2_title)
                            setMessage(R.string.changelog_weather_update_2_message)

                            setNeutralButton(R.layout.dialog_content_animation, WeatherAnimationLauncher)
                            setButtonsRes(R.string.button_learn_more) { view, anchor ->
                                LinkOpener.openUrl(
                                    view.context,
                                    "https://blog.example/p/weather-update",
                                    anchor
                                )
                                // The checkbox state becomes the rate flag, so the rate prompt can
                                // only follow when the box is ticked.
                                entry.markHandled(view.checkBox.isChecked)
                            }

                            setNegativeButton(R.string.button_dismiss) { _, _ ->
                                entry.markHandled(false)
                            }
                        }
                    }
                )
            }
        )
    }

    override fun onStop() {

    }

    /**
     * Condition for a single CHANGELOG prompt. The condition filter defaults to AlwaysTrueFilter,
     * and createDialog builds the snapshot for a given host.
     */
    inner class ChangelogEntry(
        val versionCode: Int,
        val condition: (LauncherCore) -> Boolean = AlwaysTrueFilter,
        val createDialog: (ChangelogEntry, DialogHost) -> GridSnapshot
    ) : Condition {

        fun markShown() {
            scheduler.updateRegistration(OnboardingType.CHANGELOG, this)
        }

        override fun shouldShowTutorial(event: OnboardingType): Boolean {
            // require throws IllegalArgumentException for any other event, since an entry is only
            // ever registered for CHANGELOG.
            require(event == OnboardingType.CHANGELOG)

            // Compares against the current stored code, so an entry that is handled but still
            // registered reports false once a later or equal version has been stored.
            return condition(launcher) && versionCode > changelogVersionCode
        }

        override fun createTutorial(event: OnboardingType, host: DialogHost): GridSnapshot {
            require(event == OnboardingType.CHANGELOG)

            return createDialog(this, host)
        }

        /**
         * Order matters here. The version is stored first, so the re-registration in markShown
         * makes the scheduler see this entry as no longer showable. Only then does showNextDialog
         * queue the next higher entry.
         */
        fun markHandled(rate: Boolean) {
            changelogVersionCode = versionCode
            markShown()

            showNextDialog()

            // show the prompt later on and not every time
            if (rate && Math.random() < 0.5) {
                launcher.tickListeners.addListener(object : Tickable {
                    override fun onTick(tickCount: Long) {
                        launcher.ratePrompt.showRatePrompt()
                        launcher.tickListeners.removeListener(this)
                    }

                    override fun onStop() {
                        // unused
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Preference keys for the handled changelog code, the launcher-prompt suppression flag and
         * the first start time.
         */
        private const val KEY_CHANGELOG_VERSION_CODE = "dralalio.launcher.key.CHANGELOG_VERSION_CODE"
        private const val KEY_SUPPRESS_SET_LAUNCHER_PROMPT = "dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT"
        private const val KEY_FIRST_START_TIME = "dralalio.launcher.key.FIRST_START_TIME"
    }
}

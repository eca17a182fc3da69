/*
 * Tracks which onboarding prompts have been handled as a bit mask that is kept in shared
 * preferences, and answers the launcher scheduler's questions about which prompts to show. Each
 * prompt owns one bit: a set bit means handled and a clear bit means pending. flagTypePairs
 * translates between bits and OnboardingType values in both directions. Every real change made
 * through setFlag is saved to prefs and then passed to scheduler.updateRegistration for the
 * matching type, with this object as the condition. Pro prompts also wait for the purchase state
 * store to be ready, so a purchase change registers them again.
 */
package app.weather

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.DialogConfig
import dralalio.launcher.purchase.PurchaseFlags
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.util.SwitchCaseException

/**
 * Acts as the Condition for onboarding types and listens to purchase changes, so it must be built
 * with a PurchaseManager whose stateStore can be queried.
 */
class OnboardingFlags(
    private val launcherCore: LauncherCore,
    private val purchaseManager: PurchaseManager
) : Condition, PurchaseManager.PurchaseListener {

    // region key.ONBOARDING_FLAGS
    private val prefs = launcherCore.prefs

    /**
     * Launcher-wide scheduler that is told about each prompt whose pending state may have changed.
     */
    private val scheduler = launcherCore.scheduler

    /** One bit per onboarding prompt. A set bit marks the prompt as already handled. */
    private var flags = if (!DeviceFlags.isTablet()) {
        prefs.getLong(PREF_ONBOARDING_FLAGS, DEFAULT_ONBOARDING_FLAGS)
    } else {
        DEFAULT_ONBOARDING_FLAGS
    }

    /**
     * A two-way lookup table with one entry per single-bit flag. The first match wins, and a
     * combined mask such as 0x38 matches no entry.
     */
    private val flagTypePairs = listOf(
        PRO_ONBOARDING_CALENDAR to OnboardingType.PRO_ONBOARDING_CALENDAR,
        PROMPT_PRO_MESSAGE to OnboardingType.PRO_PROMOTION,
        PROMPT_HIDE_APPS_ONBOARDING to OnboardingType.HIDE_APPS_ONBOARDING,
        PROMPT_NOTIFICATION_ONBOARDING to OnboardingType.NOTIFICATION_ONBOARDING,
        LEFT_ALPHABET_ONBOARDING to OnboardingType.LEFT_ALPHABET_ONBOARDING,
        ONBOARDING_BUNDLE to OnboardingType.ONBOARDING_BUNDLE,
        SEARCH_GESTURE_CHANGED to OnboardingType.SEARCH_GESTURE_CHANGED,
        FAMILIARIZE_ONBOARDING to OnboardingType.FAMILIARIZE_ONBOARDING,
        SETTINGS_ONBOARDING to OnboardingType.SETTINGS_ONBOARDING,
        PRO_ONBOARDING_WEATHER to OnboardingType.PRO_ONBOARDING_WEATHER
    )

    /**
     * This block runs after the property initializers above, so flags and flagTypePairs are
     * already set when registerPrompts uses them.
     */
    init {
        // register the prompts
        registerPrompts()

        // register purchase listener
        purchaseManager.addListener(this)
    }

    private fun registerPrompts() {
        purchaseManager.stateStore.isReady()

        if (flags and ALL_ONBOARDING_FLAGS == ALL_ONBOARDING_FLAGS) {
            // Every prompt of this group is already handled, nothing to register
            return
        }

        // If the callback receives a value that is missing from flagTypePairs, getTypeForFlag
        // throws here, because nothing catches the exception in this method.
        Scheduler.schedule(ALL_ONBOARDING_FLAGS) { flag ->
            scheduler.updateRegistration(getTypeForFlag(flag), this)
        }
    }

    /**
     * Does nothing when the bits already hold the requested value, so calls that repeat the same
     * value neither write prefs nor touch the scheduler. Example: with flags 0x3B8, setFlag(0x40,
     * true) finds (0x40 and 0x3B8) = 0, which is not 0x40, so it stores 0x3F8.
     */
    private fun setFlag(flag: Long, value: Boolean) {
        // Infix `and` binds tighter than `==`, so this reads as (flag and flags) == flag, which is
        // true only when every bit of flag is set.
        if ((flag and this.flags == flag) != value) {
            this.flags = if (value) {
                this.flags or flag
            } else {
                this.flags and flag.inv()
            }

            prefs.edit {
                putLong(PREF_ONBOARDING_FLAGS, this@OnboardingFlags.flags)
            }

            // A flag that has no type, such as a combined mask, is still saved, and only the
            // registration step is skipped.
            try {
                scheduler.updateRegistration(getTypeForFlag(flag), this)
            } catch (_: SwitchCaseException) {
                // flag does not match any onboarding type
            }
        }
    }

    /**
     * Writes the current mask on every call, unlike setFlag, which writes only on a change.
     */
    fun saveFlags() {
        prefs.edit {
            putLong(PREF_ONBOARDING_FLAGS, this@OnboardingFlags.flags)
        }
    }

    /**
     * A flag is pending when any of its bits is clear. Non-pro flags, including
     * PROMPT_PRO_MESSAGE, are then pending right away. Any flag with a pro bit is pending only
     * once the purchase store is ready.
     */
    fun isPending(flag: Long): Boolean {
        return if (flags and flag != flag) {
            if (flag and ALL_PRO_ONBOARDING_FLAGS == 0L) {
                return true
            }

            // check if purchases were loaded or not
            return purchaseManager.stateStore.isReady()
        } else {
            false
        }
    }

    fun enableFlag(flag: Long) {
        setFlag(flag, true)
    }

    /**
     * getFlagForType throws SwitchCaseException for a type that flagTypePairs does not list.
     */
    override fun shouldShowTutorial(type: OnboardingType): Boolean {
        return isPending(getFlagForType(type))
    }

    /**
     * Builds the dialog for a pending type. PRO_PROMOTION has a flag but no branch, so it reaches
     * the else branch and throws.
     */
    override fun createTutorial(type: OnboardingType, host: GridSnapshot.DialogHost): GridSnapshot {
        return when (type) {
            // This branch and the notification, calendar and weather branches pass action objects
            // and do not call enableFlag in this file.
            OnboardingType.HIDE_APPS_ONBOARDING -> OnboardingDialog(
                host = host,
                titleResId = R.string.hide_apps_optimize_app_list,
                buttonLabelResId = R.string.button_sure,
                iconResId = R.drawable.ic_clean_up_24dp,
                clickAction = ResetItemsAction(host)
            )
            OnboardingType.NOTIFICATION_ONBOARDING -> OnboardingDialog(
                host = host,
                titleResId = R.string.notification_onboarding_title,
                buttonLabelResId = R.string.button_enable,
                iconResId = R.drawable.ic_message_24dp,
                clickAction = AddAllClickAction(host)
            )
            OnboardingType.LEFT_ALPHABET_ONBOARDING -> OnboardingDialog(
                host = host,
                titleResId = R.string.left_alphabet_onboarding_message,
                buttonLabelResId = R.string.button_okay,
                iconResId = R.drawable.ic_arrow_back_24dp,
                clickAction = { _, _ ->
                    // Show the menu
                    launcherCore.isPinned().show(DialogConfig(ItemListFactory))

                    // Mark the prompt as handled
                    enableFlag(LEFT_ALPHABET_ONBOARDING)
                }
            )
            OnboardingType.ONBOARDING_BUNDLE -> OnboardingDialog(
                host = host,
                titleResId = R.string.onboarding_bundle,
                buttonLabelResId = R.string.button_show_me_how,
                iconResId = R.drawable.ic_light_bulb_24dp,
                clickAction = { _, _ ->
                    // Mark the prompt as handled
                    enableFlag(ONBOARDING_BUNDLE)

                    launcherCore.eventLogger.logEvent("onboarding_open_bundle")

                    // Obtain the flags which are used by onboarding bundle
                    val onboardingBundleFlags = if (DeviceFlags.isLowMemory(launcherCore.appContext)) {
                        BUNDLE_FLAGS_LOW_MEMORY
                    } else {
                        launcherCore.saveSystem.getLong(PREF_ONBOARDING_BUNDLE_FLAGS)
                            ?: BUNDLE_FLAGS_DEFAULT
                    }

                    // Reset the bundle flags
                    Scheduler.schedule(BUNDLE_FLAGS_LOW_MEMORY) { flag ->
                        if (onboardingBundleFlags and flag == flag) {
                            // Clearing a bit makes that non-pro prompt pending again, so the
                            // bundle replays the prompts it includes. With the default 0x38, the
                            // hide-apps, notification and left-alphabet prompts return.
                            setFlag(flag, false)
                        }
                    }
                }
            )
            OnboardingType.SEARCH_GESTURE_CHANGED -> OnboardingDialog(
                host = host,
                titleResId = R.string.pref_search_gesture_change_message,
                buttonLabelResId = R.string.button_great,
                iconResId = R.drawable.ic_arrow_upward_24dp,
                clickAction = { _, _ ->
                    enableFlag(SEARCH_GESTURE_CHANGED)
                }
            )
            OnboardingType.FAMILIARIZE_ONBOARDING -> OnboardingDialog(
                host = host,
                titleResId = R.string.familiarize_onboarding_message,
                buttonLabelResId = R.string.button_alright,
                iconResId = R.drawable.ic_trending_up_24dp,
                clickAction = { _, _ ->
                    // Mark the prompt as handled
                    enableFlag(FAMILIARIZE_ONBOARDING)
                }
            )
            OnboardingType.SETTINGS_ONBOARDING -> OnboardingDialog(
                host = host,
                titleResId = R.string.settings_onboarding_message,
                buttonLabelResId = R.string.button_great,
                iconResId = R.drawable.settings_gear,
                clickAction = { _, _ ->
                    // Show the menu
                    launcherCore.isPinned().show(DialogConfig(RefreshItemListFactory))

                    // Mark the prompt as handled
                    enableFlag(SETTINGS_ONBOARDING)
                }
            )
            OnboardingType.PRO_ONBOARDING_CALENDAR -> OnboardingDialog(
                host = host,
                titleResId = R.string.pref_calendar_home_events_explanation,
                buttonLabelResId = R.string.button_more,
                iconResId = R.drawable.ic_event_24dp,
                clickAction = ToggleSelectionAction
            )
            OnboardingType.PRO_ONBOARDING_WEATHER -> OnboardingDialog(
                host = host,
                titleResId = R.string.weather_enable_prompt,
                buttonLabelResId = R.string.button_show_me_how,
                iconResId = R.drawable.ic_sun_24dp,
                clickAction = ClearSelectionAction
            )
            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * Matches only exact single-bit values and throws SwitchCaseException otherwise.
     */
    fun getTypeForFlag(flag: Long): OnboardingType {
        return flagTypePairs
            .firstOrNull { it.first == flag }
            ?.second ?: throw SwitchCaseException(flag.toString())
    }

    fun getFlagForType(type: OnboardingType): Long {
        return flagTypePairs
            .firstOrNull { it.second == type }
            ?.first ?: throw SwitchCaseException(type)
    }

    /**
     * Each call below saves and registers again on its own. SEARCH_GESTURE_CHANGED stays pending
     * only while home search is on, which defaults to off. The hide-apps prompt counts as handled
     * once any app is hidden.
     */
    fun onLauncherStateChanged(launcher: LauncherContext) {
        // Sync these prompts with the current settings
        setFlag(SEARCH_GESTURE_CHANGED, !prefs.getBoolean(PREF_USE_HOME_SEARCH, false))
        setFlag(PROMPT_HIDE_APPS_ONBOARDING, launcher.categories.getHidden().getItems().isNotEmpty())
        setFlag(LEFT_ALPHABET_ONBOARDING, true)

        // these prompts are marked as handled
        enableFlag(ONBOARDING_BUNDLE)
        enableFlag(PROMPT_NOTIFICATION_ONBOARDING)
        enableFlag(SETTINGS_ONBOARDING)
        enableFlag(FAMILIARIZE_ONBOARDING)
    }

    /**
     * Only ever sets the weather bit and never clears it when weather is turned off.
     */
    fun checkWeatherOnboarding(launcher: LauncherContext) {
        if (launcher.weather.isWeatherEnabled) {
            enableFlag(PRO_ONBOARDING_WEATHER)
        }
    }

    /**
     * The flags argument is unused. Pro prompts are registered again because isPending for them
     * depends on purchaseManager.stateStore.isReady().
     */
    override fun onPurchaseChanged(flags: PurchaseFlags) {
        // Re-evaluate the pro prompts
        Scheduler.schedule(ALL_PRO_ONBOARDING_FLAGS) { flag ->
            scheduler.updateRegistration(getTypeForFlag(flag), this)
        }
    }

    companion object {

        /**
         * Not in DEFAULT_ONBOARDING_FLAGS, so the bundle prompt starts out pending.
         */
        const val ONBOARDING_BUNDLE = 0x40L // 64

        /**
         * Maps to OnboardingType.PRO_PROMOTION and sits outside ALL_PRO_ONBOARDING_FLAGS, so
         * isPending does not wait on purchases for it.
         */
        const val PROMPT_PRO_MESSAGE = 0x4L // 4

        const val PROMPT_HIDE_APPS_ONBOARDING = 0x8L // 8

        /**
         * Onboarding show the notification feature
         */
        const val PROMPT_NOTIFICATION_ONBOARDING = 0x10L // 16

        const val LEFT_ALPHABET_ONBOARDING = 0x20L // 32

        /**
         * Promote the calendar agenda feature
         */
        const val PRO_ONBOARDING_CALENDAR = 0x1L // 1
        const val FAMILIARIZE_ONBOARDING = 0x100L //256

        const val SEARCH_GESTURE_CHANGED = 0x80L // 128

        const val SETTINGS_ONBOARDING = 0x200L // 512

        /**
         * Promote the weather feature
         */
        const val PRO_ONBOARDING_WEATHER = 0x400L // 1024

        /**
         * Pro prompts which are only shown once purchases are loaded
         */
        const val ALL_PRO_ONBOARDING_FLAGS =
            PRO_ONBOARDING_CALENDAR or PRO_ONBOARDING_WEATHER

        /**
         * Covers bits 0x8 through 0x200 and leaves out 0x1, 0x4 and 0x400. registerPrompts skips
         * its work only when all of these bits are set.
         */
        private const val ALL_ONBOARDING_FLAGS = 0x3f8L

        /**
         * Sums to 0x3B8, so a fresh install starts with only the bundle and the three bits that
         * are not in this mask (0x1, 0x4 and 0x400) still pending.
         */
        private const val DEFAULT_ONBOARDING_FLAGS = PROMPT_HIDE_APPS_ONBOARDING or
                PROMPT_NOTIFICATION_ONBOARDING or
                LEFT_ALPHABET_ONBOARDING or
                SEARCH_GESTURE_CHANGED or
                FAMILIARIZE_ONBOARDING or
                SETTINGS_ONBOARDING

        /**
         * Sums to 0x338. The block in the ONBOARDING_BUNDLE branch also uses it as the mask for
         * Scheduler.schedule, so bundle values with bits outside 0x338 are not cleared there.
         */
        private const val BUNDLE_FLAGS_LOW_MEMORY = PROMPT_HIDE_APPS_ONBOARDING or
                PROMPT_NOTIFICATION_ONBOARDING or
                LEFT_ALPHABET_ONBOARDING or
                FAMILIARIZE_ONBOARDING or
                SETTINGS_ONBOARDING

        /**
         * Sums to 0x38. It is used when no bundle value is stored and the device is not low on
         * memory.
         */
        private const val BUNDLE_FLAGS_DEFAULT = PROMPT_HIDE_APPS_ONBOARDING or
                PROMPT_NOTIFICATION_ONBOARDING or
                LEFT_ALPHABET_ONBOARDING

        private const val PREF_ONBOARDING_FLAGS = "dralalio.launcher.key.ONBOARDING_FLAGS"

        private const val PREF_USE_HOME_SEARCH = "dralalio.launcher.key.HOME_SEARCH"

        private const val PREF_ONBOARDING_BUNDLE_FLAGS = "onboarding_bundle_flags"
    }
    // endregion
}

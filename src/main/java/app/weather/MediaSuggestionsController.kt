/*
 * Decides when the launcher's media-app suggestions show on the home screen: they need premium
 * status and a non-empty media category, and then appear while a wired headset or Bluetooth A2DP
 * device is connected, or whenever mediaEnabled is set, which starts as the debug flag.
 * refreshSuggestions, run on purchase changes, on setting 1 and on refresh, toggles
 * suggestionsEnabled and registers or drops an audio broadcast receiver. Ticks retry registration
 * and stop events unregister it. Device state comes from that receiver or from a scan of output
 * devices, and each change goes through updateMediaVisibility, which refreshes home screen items
 * and may schedule a tutorial.
 */
package app.weather

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.PurchaseFlags
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException

class MediaSuggestionsController(
    app: LauncherContext,
    screen: HomeScreen,
) : BaseSuggestionsController(app, screen),
    PurchaseManager.PurchaseListener,
    Tickable,
    Condition {

    /**
     * Category at index MEDIA_APPS; its items are the suggested records, and it gains one picked
     * app on the first premium refresh.
     */
    private val mediaApps = app.categories.getCategories()[MEDIA_APPS]
    /**
     * Null when audio device enumeration is unsupported, so updateAudioDevices then reports no
     * devices.
     */
    private val audioManager =
        if (FeatureFlags.AUDIO_DEVICES_SUPPORTED) {
            app.context.getSystemService("audio") as? AudioManager
        } else {
            null
        }

    /**
     * Starts true only in debug builds, which makes suggestions visible without any audio device.
     */
    private var mediaEnabled = DeviceFlags.isDebug()
    private var suggestionsEnabled = false
    private var headsetConnected = false
    private var bluetoothConnected = false
    private var mediaVisible = false
    /**
     * Guards registration so the receiver is added at most once and is only unregistered while
     * registered.
     */
    private var receiverRegistered = false

    private val audioDeviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val handled = when (action) {
                "android.bluetooth.adapter.action.STATE_CHANGED" -> {
                    // Only STATE_OFF clears Bluetooth; a missing extra defaults to STATE_ON and
                    // changes nothing, and connection comes through the A2DP action.
                    val state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.STATE_ON)
                    if (state == BluetoothAdapter.STATE_OFF) setBluetoothConnected(false)
                    true
                }

                "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED" -> {
                    // Any profile state other than connected, including the default 0 when the
                    // extra is missing, counts as disconnected.
                    val state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0)
                    setBluetoothConnected(state == BluetoothProfile.STATE_CONNECTED)
                    true
                }

                "android.intent.action.HEADSET_PLUG" -> {
                    // The extra is 1 when plugged and 0 when unplugged; any other value, including
                    // the -1 default when missing, is logged and not applied.
                    when (intent.getIntExtra("state", -1)) {
                        0, 1 -> setHeadsetConnected(intent.getIntExtra("state", -1) == 1)
                        else -> ActionFallback.logException(SwitchCaseException(intent.getIntExtra("state", -1)))
                    }
                    true
                }

                else -> false
            }
            // Actions outside the three registered ones are logged and otherwise ignored.
            if (!handled) {
                ActionFallback.logException(SwitchCaseException(intent.action))
            }
        }
    }

    /**
     * Subscribes to purchase changes and ticks at construction; suggestions stay disabled until a
     * refresh runs.
     */
    init {
        app.purchaseManager.addListener(this)
        app.tickListeners.addListener(this)
    }

    private fun startListening() {
        // Returns early when already registered or when suggestions are off, so the call on every
        // tick does nothing most of the time.
        if (receiverRegistered || !suggestionsEnabled) return
        // Reads the devices connected now first, because the receiver only reports later changes.
        updateAudioDevices()
        val filter = IntentFilter()
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
        filter.addAction("android.intent.action.HEADSET_PLUG")
        val context = host().appContext
        context.registerReceiver(audioDeviceReceiver, filter)
        receiverRegistered = true
    }

    private fun stopListening() {
        if (!receiverRegistered) return
        host().appContext.unregisterReceiver(audioDeviceReceiver)
        receiverRegistered = false
    }

    /**
     * Scans output devices: wired headset or headphones set headset true, Bluetooth A2DP sets
     * bluetooth true, and absence clears each. For example, with only wired headphones present,
     * headset becomes true and bluetooth false.
     */
    private fun updateAudioDevices() {
        var headsetPresent = false
        var bluetoothPresent = false
        if (FeatureFlags.AUDIO_DEVICES_SUPPORTED && audioManager != null) {
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            if (devices != null) {
                for (device in devices) {
                    when (device.getType()) {
                        AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> headsetPresent = true
                        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> bluetoothPresent = true
                    }
                }
            }
        }
        setHeadsetConnected(headsetPresent)
        setBluetoothConnected(bluetoothPresent)
        // The setters update visibility only when a flag changes; this extra call covers
        // mediaEnabled, which can make media visible when neither flag changed.
        if (mediaEnabled) {
            updateMediaVisibility()
        }
    }

    /**
     * No-op when the value is unchanged, so repeated broadcasts do not refresh the home screen.
     */
    private fun setHeadsetConnected(value: Boolean) {
        if (value == headsetConnected) return
        headsetConnected = value
        updateMediaVisibility()
    }

    private fun setBluetoothConnected(value: Boolean) {
        if (value == bluetoothConnected) return
        bluetoothConnected = value
        updateMediaVisibility()
    }

    fun onSettingChanged(field: Int) {
        // Only setting field 1 affects media suggestions; every other field is ignored.
        if (field != 1) return
        refreshSuggestions()
    }

    fun refresh() {
        refreshSuggestions()
    }

    override fun onPurchaseChanged(message: PurchaseFlags) {
        refreshSuggestions()
    }

    private fun refreshSuggestions() {
        // Before the key is set and once premium, picks one media app from the visible apps, sets
        // the key so the pick never repeats, then recomputes whether suggestions are enabled.
        val prefs = host().getPreferences()
        val alreadySet = prefs.getBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", false)
        if (!alreadySet && host().purchaseManager.purchaseFlags().isPremium) {
            val usages = host().homeGrid.getVisibleApps()
            // The most used apps come first in their list
            val mostUsed = host().categories.getMostUsedCategory().getItems()
            var bestRecord: AppUsageRecord? = null
            var bestCount = 0
            for (record in usages) {
                // Bit 16 of categories marks a record as a media app.
                val isMedia = (record.categories.toLong() and 16L) == 16L
                if (!isMedia) continue
                // Score counts places from the end of the most-used list: with 5 items, index 0
                // scores 5, index 4 scores 1, and an absent record (-1) scores 0.
                val count = mostUsed.size - mostUsed.indexOf(record).let { if (it < 0) mostUsed.size else it }
                // The strict comparison keeps the earliest visible record on ties, and the first
                // media record is taken even with score 0.
                if (bestRecord == null || count > bestCount) {
                    bestRecord = record
                    bestCount = count
                }
            }
            // The key is set even when no media app was found, so the pick is tried only once.
            val prefEditor = host().getPreferences().edit()
            prefEditor.putBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", true)
            prefEditor.apply()
            if (bestRecord != null) {
                mediaApps.add(bestRecord)
            }
        }
        val shouldEnable = !mediaApps.getItems().isEmpty() &&
            host().purchaseManager.purchaseFlags().isPremium
        // Listening starts or stops only when enablement actually changes.
        if (suggestionsEnabled == shouldEnable) return
        suggestionsEnabled = shouldEnable
        if (shouldEnable) {
            startListening()
        } else {
            stopListening()
        }
    }

    private fun updateMediaVisibility() {
        // Visible only when suggestions are enabled and some trigger holds: Bluetooth, headset, or
        // mediaEnabled.
        val shouldShow = suggestionsEnabled && (bluetoothConnected || headsetConnected || mediaEnabled)
        if (mediaVisible == shouldShow) return
        mediaVisible = shouldShow
        // The tutorial is scheduled on becoming visible while SHOW_MEDIA_TUTORIAL is still true;
        // DismissTutorialAction turns that key off.
        if (shouldShow && host().getPreferences().getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)) {
            host().scheduler.updateRegistration(OnboardingType.MEDIA_EXPLANATION, this)
        }
        // Runs on both showing and hiding, so media items appear or disappear.
        homeScreen().refreshHsis(mediaApps.getItems())
    }

    /**
     * Returns a music-note item placed at the record's index in the media list, only while
     * visible; any other record gets null.
     */
    override fun createItem(usage: AppUsageRecord): BaseItem? {
        if (mediaVisible) {
            val index = mediaApps.getItems().indexOf(usage)
            if (index >= 0) {
                return DrawableItem(host(), Placement.MUSIC, index, R.drawable.ic_music_note_on_wallpaper_24dp, usage)
            }
        }
        return null
    }

    override fun visibleRecords(): List<AppUsageRecord> {
        // While hidden, returns the base class's empty suggestions instead of the media list.
        return if (mediaVisible) mediaApps.getItems() else emptySuggestions()
    }

    /**
     * Only MEDIA_EXPLANATION is handled; any other type throws.
     */
    override fun shouldShowTutorial(type: OnboardingType): Boolean {
        return when (type) {
            OnboardingType.MEDIA_EXPLANATION ->
                host().getPreferences().getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)
            else -> throw SwitchCaseException(type)
        }
    }

    override fun createTutorial(type: OnboardingType, host: GridSnapshot.DialogHost): GridSnapshot {
        return when (type) {
            OnboardingType.MEDIA_EXPLANATION ->
                GridSnapshot(
                    host,
                    R.string.tutorial_music,
                    iconResId = R.drawable.ic_music_note_24dp,
                    clickAction = DismissTutorialAction,
                )
            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * Each tick retries registration, which startListening skips when already registered or
     * disabled.
     */
    override fun onTick(time: Long) {
        startListening()
    }

    /**
     * After a stop, the next tick registers again if suggestions are still enabled.
     */
    override fun onStop() {
        stopListening()
    }

    private companion object {
        /** The launcher's list of music apps (its number in the Feed table). */
        const val MEDIA_APPS = 8
    }

    /**
     * Clicking the tutorial turns off SHOW_MEDIA_TUTORIAL, so shouldShowTutorial then returns
     * false and updateMediaVisibility no longer schedules it.
     */
    private object DismissTutorialAction : (GridSnapshot, View) -> Unit {
        override fun invoke(dialog: GridSnapshot, view: View) {
            val prefs = dialog.host.app.prefs
            val editor = prefs.edit()
            editor.putBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", false)
            editor.apply()
        }
    }
}

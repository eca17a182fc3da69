package app.weather

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.purchase.PurchaseFlags
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException

class MediaSuggestionsController(
    app: LauncherApplication2,
    screen: HomeSettings,
) : BaseSuggestionsController(app, screen),
    PurchaseManager.PurchaseListener,
    Tickable,
    Condition {

    private val usageRecords = app.swapClockWithWidget().flags()
    private val audioManager =
        if (FeatureFlags.AUDIO_DEVICES_SUPPORTED) {
            app.appContext.getSystemService("audio") as? AudioManager
        } else {
            null
        }

    private var mediaEnabled = MediaSettings.isEnabled()
    private var suggestionsEnabled = false
    private var headsetConnected = false
    private var bluetoothConnected = false
    private var mediaVisible = false
    private var receiverRegistered = false

    private val audioDeviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val handled = when (action) {
                "android.bluetooth.adapter.action.STATE_CHANGED" -> {
                    // 10: the adapter was switched off
                    val state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 12)
                    if (state == 10) setBluetoothConnected(false)
                    true
                }

                "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED" -> {
                    // 2: the profile is connected
                    val state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0)
                    setBluetoothConnected(state == 2)
                    true
                }

                "android.intent.action.HEADSET_PLUG" -> {
                    when (intent.getIntExtra("state", -1)) {
                        0, 1 -> setHeadsetConnected(intent.getIntExtra("state", -1) == 1)
                        else -> SwitchCaseException(intent.getIntExtra("state", -1)).reportError()
                    }
                    true
                }

                else -> false
            }
            if (!handled) {
                SwitchCaseException(intent.action).reportError()
            }
        }
    }

    init {
        app.getEditable().registerListener(this)
        app.mainScreen().listeners().addListener(this)
    }

    private fun startListening() {
        if (receiverRegistered || !suggestionsEnabled) return
        updateAudioDevices()
        val filter = IntentFilter()
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
        filter.addAction("android.intent.action.HEADSET_PLUG")
        val context = host().getContext()
        context.registerReceiver(audioDeviceReceiver, filter)
        receiverRegistered = true
    }

    private fun stopListening() {
        if (!receiverRegistered) return
        host().getContext().unregisterReceiver(audioDeviceReceiver)
        receiverRegistered = false
    }

    private fun updateAudioDevices() {
        var headsetPresent = false
        var bluetoothPresent = false
        if (FeatureFlags.AUDIO_DEVICES_SUPPORTED && audioManager != null) {
            // 2: output devices only
            val devices = audioManager.getDevices(2)
            if (devices != null) {
                for (device in devices) {
                    // 3, 4: wired headset or headphones; 8: Bluetooth A2DP
                    when (device.getType()) {
                        3, 4 -> headsetPresent = true
                        8 -> bluetoothPresent = true
                    }
                }
            }
        }
        setHeadsetConnected(headsetPresent)
        setBluetoothConnected(bluetoothPresent)
        if (mediaEnabled) {
            updateMediaVisibility()
        }
    }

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
        val prefs = host().getPreferences()
        val alreadySet = prefs.getBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", false)
        if (!alreadySet && host().getEditable().status().isUnlocked()) {
            val usages = host().appRepository().allApps()
            var bestRecord: InstalledApp? = null
            var bestCount = 0
            for (record in usages) {
                val isMedia = (record.categoryFlags() and 16L) == 16L
                if (!isMedia) continue
                val count = record.usageCount()
                if (bestRecord == null || count > bestCount) {
                    bestRecord = record
                    bestCount = count
                }
            }
            val prefEditor = host().getPreferences().edit()
            prefEditor.putBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", true)
            prefEditor.apply()
            if (bestRecord != null) {
                usageRecords.addApp(bestRecord)
            }
        }
        val shouldEnable = !usageRecords.mediaApps().isEmpty() &&
            host().getEditable().status().isUnlocked()
        if (suggestionsEnabled == shouldEnable) return
        suggestionsEnabled = shouldEnable
        if (shouldEnable) {
            startListening()
        } else {
            stopListening()
        }
    }

    private fun updateMediaVisibility() {
        val shouldShow = suggestionsEnabled && (bluetoothConnected || headsetConnected || mediaEnabled)
        if (mediaVisible == shouldShow) return
        mediaVisible = shouldShow
        if (shouldShow && host().getPreferences().getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)) {
            host().getShowClock().showTutorial(OnboardingType.MEDIA_EXPLANATION, this)
        }
        suggestionsView().updateHsiItems(usageRecords.mediaApps())
    }

    override fun createItem(usage: AppUsageRecord): BaseItem? {
        if (mediaVisible) {
            val index = usageRecords.mediaApps().indexOf(usage)
            if (index >= 0) {
                return MediaSuggestionItem(host(), Placement.MUSIC, index, R.drawable.ic_music_note_on_wallpaper_24dp, usage)
            }
        }
        return null
    }

    override fun visibleRecords(): List<AppUsageRecord> {
        return if (mediaVisible) usageRecords.mediaApps() else emptySuggestions()
    }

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
                    secondaryDialogAction = DismissTutorialAction,
                )
            else -> throw SwitchCaseException(type)
        }
    }

    override fun onTick(field: Long) {
        startListening()
    }

    override fun onStop() {
        stopListening()
    }

    private object DismissTutorialAction : (GridSnapshot, View) -> Unit {
        override fun invoke(dialog: GridSnapshot, view: View) {
            val prefs = dialog.host.app.prefs
            val editor = prefs.edit()
            editor.putBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", false)
            editor.apply()
        }
    }
}

package app.weather

import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsScreen
import dralalio.launcher.ui.BaseActivity
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import java.lang.ref.WeakReference

abstract class PreferenceController(
    protected val host: LauncherContext,
    val key: String
) :
    SharedPreferences.OnSharedPreferenceChangeListener {
    protected val context: Context = host.appContext
    protected val prefs: SharedPreferences = host.preferences
    protected val saveSystem: RemoteConfigManager = host.saveSystem
    private val children: List<PreferenceController> = emptyList()

    open fun onAttached() {}

    abstract fun buildPreference(builder: Preference.Builder): Preference

    abstract fun title(): String

    open override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {}

    init {
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    protected fun bindProState() {
        host.purchaseManager.observe(ActivityFinisher)
    }

    open fun allChildren(): List<PreferenceController> {
        return children
    }

    fun addCheckedListener(
        builder: ActionDialog.ActionDialogBuilder,
        titleRes: Int,
        messageRes: Int,
        onGranted: () -> Unit
    ) {
        builder.checkedChangeAction = { _, _ ->
            checkProAccess(titleRes, messageRes, onGranted)
            // The listener never consumes the event, whatever the check returned.
            false
        }
    }

    fun onCheckedChangeRequirePro(
        preference: TwoStatePreference,
        titleRes: Int,
        messageRes: Int = 0,
        onGranted: () -> Unit = {}
    ) {
        preference.checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, _ ->
            checkProAccess(titleRes, messageRes, onGranted)
        }
    }

    fun findChildByKey(key: String?): PreferenceController? {
        return allChildren().firstOrNull { inner ->
            inner.key == key
        }
    }

    /** Shows this controller's page ([state]) on [screen]. */
    fun attach(screen: SettingsScreen, state: SettingsItem.State): SettingsItem {
        onAttached()
        return newItem(screen, state)
    }

    open fun newItem(screen: SettingsScreen, builder: SettingsItem.State): SettingsItem {
        return SettingsItem(screen, builder)
    }

    // Runs onGranted for pro users, otherwise shows the purchase dialog.
    private fun checkProAccess(titleRes: Int, messageRes: Int, onGranted: () -> Unit): Boolean {
        val purchased = host.purchaseManager.purchaseFlags().isPremium
        if (purchased) {
            onGranted()
        } else {
            host.dialogManager.show {
                setTitleRes(titleRes)
                cancelable()
                if (messageRes != 0) {
                    setMessageRes(messageRes)
                }
                setPurchaseAction(host.purchaseManager)
                setDisableButton(false)
            }
        }
        return purchased
    }

    open fun unregisterListeners() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        val iterator = allChildren().iterator()
        while (iterator.hasNext()) {
            iterator.next().unregisterListeners()
        }
    }

    private object ActivityFinisher : (WeakReference<BaseActivity>) -> Unit {
        override fun invoke(activityRef: WeakReference<BaseActivity>) {
            val activity = activityRef.get()
            if (activity is SettingsActivity) {
                activity.finish()
            } else if (activity is BaseActivity) {
                activity.handleBackPress()
            }
        }
    }
}

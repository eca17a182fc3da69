package common

import dralalio.launcher.util.ResultCallback

/** Listens to the launcher's events: the device profile changed, shortcuts are asked for. */
interface LauncherEventListener {
    fun onProfileChanged(deviceProfile: Long)

    /**
     * The result comes through [callback] and may arrive after this call returns.
     */
    fun queryShortcuts(callback: ResultCallback<ShortcutQueryResult>)
}

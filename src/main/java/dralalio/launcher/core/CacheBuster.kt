package dralalio.launcher.core

/** Drops what the icon manager keeps of the icons it rendered, before they are rendered anew (e.g. in a new shape). */
object CacheBuster {
    fun notifyChanged(core: LauncherCore) {
        // Only the caches are cleared; rendering the icons again is left to the caller.
        core.iconManager.clearCaches()
    }
}

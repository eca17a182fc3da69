package app.weather

import dralalio.launcher.core.LauncherContext

/**
 * The apps of these packages were uninstalled (or stayed unavailable for three days): their rows are flagged 0x200
 * and kept two weeks, so that a reinstalled app keeps its place; then [DeleteShortcutsTask] removes them.
 */
class HideShortcutsTask(launcher: LauncherContext, packages: List<TimedKey>) {
    init {
        // Sets 0x200 and clears 0x100, so a row never keeps both flags.
        flagApps(launcher, packages, 0x200, 0x100)
    }
}

package dralalio.launcher.core

/** The layer of the launcher's object graph between LauncherCore and LauncherContext that icon code is given. */
open class IconSettings(components: LauncherContext.AppComponents) : LauncherCore(components)

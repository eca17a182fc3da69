package dralalio.launcher.core

/** The layer of the launcher's object graph between LauncherCore and LauncherApplication2 that icon code is given. */
open class IconSettings(components: LauncherApplication2.AppComponents) : LauncherCore(components)

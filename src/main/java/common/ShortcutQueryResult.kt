package common

import dralalio.launcher.shortcut.ShortcutInfo2

/** The shortcuts that the system has for the launcher, of every user. */
class ShortcutQueryResult(val shortcuts: List<ShortcutInfo2>)

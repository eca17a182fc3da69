package common

import dralalio.launcher.shortcut.AppShortcutInfo

/** The shortcuts that the system has for the launcher, of every user. */
class ShortcutQueryResult(val shortcuts: List<AppShortcutInfo>)

/*
 * Gathers apps, shortcuts, widgets, panels and purchases into one object, each read from its DAO
 * once during construction in declaration order.
 */
package dralalio.launcher.core

import app.weather.AppSnapshot
import app.weather.SessionEntry
import dralalio.launcher.purchase.PurchaseEntry
import dralalio.launcher.savesystem.Database
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.widget.Widget

/** Launcher state read from the database once, at construction. */
class LauncherSnapshot(val database: Database) {
    /**
     * Falls back to 0 when loadMaxId returns null, so limit is never null.
     */
    val limit: Int = database.appDao().loadMaxId() ?: 0
    val items: Array<AppSnapshot> = database.appDao().loadAll()
    val shortcuts: List<Shortcut> = database.shortcutDao().loadAll()
    val widgets: List<Widget> = database.widgetDao().loadAll()
    /**
     * Only panel entries stored under index 0 are loaded.
     */
    val panels: Array<SessionEntry> = database.panelDao().loadByIndex(0)
    val purchases: List<PurchaseEntry> = database.purchaseDao().getAll()
}

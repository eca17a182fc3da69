/*
 * Declares the Room schema at version 47 over ten entity classes, with abstract accessors whose
 * implementations Room generates to hand out each DAO or store. Callers reach the tables only
 * through these accessors, and exportSchema = false means no schema file is written for tracking
 * changes between versions.
 */
package dralalio.launcher.savesystem

import androidx.room.RoomDatabase
import app.weather.AbstractSessionStore
import app.weather.AppDao
import app.weather.AppSnapshot
import app.weather.SessionEntry
import app.weather.Task
import dralalio.launcher.icon.CustomIconEntity
import dralalio.launcher.icon.IconStore
import dralalio.launcher.purchase.PurchaseDao
import dralalio.launcher.purchase.PurchaseEntry
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.shortcut.ShortcutDao
import dralalio.launcher.stream.PostEntity
import dralalio.launcher.stream.PostStore
import dralalio.launcher.stream.VoteOptionEntity
import dralalio.launcher.widget.Widget
import dralalio.launcher.widget.WidgetDao
import common.ForecastDao
import common.SettingsDao
import common.TaskRepository
import model.PanelDao

/** The launcher's Room database; LauncherDatabase opens it and migrates older versions (40 to 46, and 48) to 47. */
@androidx.room.Database(
    entities = [AppSnapshot::class, SessionEntry::class, Widget::class, Shortcut::class, Oc::class, PostEntity::class,
        VoteOptionEntity::class, PurchaseEntry::class, CustomIconEntity::class, Task::class],
    version = 47,
    exportSchema = false
)
/**
 * Any change to the entity list or an entity's columns alters the schema, so the version has to
 * rise along with a migration supplied where the database is built.
 */
abstract class Database : RoomDatabase() {
    abstract fun appDao(): AppDao
    abstract fun panelDao(): PanelDao
    abstract val feedDao: AbstractSessionStore
    abstract fun widgetDao(): WidgetDao
    abstract fun iconDao(): IconStore
    abstract fun shortcutDao(): ShortcutDao
    abstract fun postDao(): PostStore
    abstract fun settingsDao(): SettingsDao
    abstract fun forecastDao(): ForecastDao
    abstract fun taskRepository(): TaskRepository
    abstract fun purchaseDao(): PurchaseDao
    abstract fun ocDao(): OcDao
}

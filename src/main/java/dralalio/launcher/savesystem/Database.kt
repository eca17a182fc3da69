package dralalio.launcher.savesystem

import androidx.room.RoomDatabase
import dralalio.launcher.icon.IconStore
import dralalio.launcher.purchase.PurchaseDao
import dralalio.launcher.shortcut.ShortcutDao
import dralalio.launcher.stream.PostStore
import dralalio.launcher.widget.WidgetDao
import common.ForecastDao
import common.SettingsDao
import common.TaskRepository

abstract class Database : RoomDatabase() {
    abstract fun widgetDao(): WidgetDao
    abstract fun iconDao(): IconStore
    abstract fun shortcutDao(): ShortcutDao
    abstract fun configListenerDao(): PostStore
    abstract fun settingsDao(): SettingsDao
    abstract fun forecastDao(): ForecastDao
    abstract fun taskRepository(): TaskRepository
    abstract fun purchaseDao(): PurchaseDao
}

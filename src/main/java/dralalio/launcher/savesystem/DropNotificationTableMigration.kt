package dralalio.launcher.savesystem

import app.weather.SupportSQLiteDatabase

internal object DropNotificationTableMigration : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE Notification")
    }
}

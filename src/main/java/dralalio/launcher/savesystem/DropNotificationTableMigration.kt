/*
 * Schema migration that removes the Notification table and all its rows.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase

internal object DropNotificationTableMigration : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE Notification")
    }
}

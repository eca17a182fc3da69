/*
 * Schema migration that adds a user column to the shortcut, widget, app and NSCEntity tables and
 * makes app rows unique per user. SQLite fills each existing row with the column default, so all
 * current rows go to the running user's serial number.
 */
package dralalio.launcher.savesystem

import android.content.Context
import android.os.Process
import android.os.UserManager
import androidx.sqlite.db.SupportSQLiteDatabase

internal class AddUserColumnMigration(private val context: Context) : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(db: SupportSQLiteDatabase) {
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        // Existing rows are assigned to the current user
        val serialNumber = userManager.getSerialNumberForUser(Process.myUserHandle())
        db.execSQL("ALTER TABLE ShortcutEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
        db.execSQL("ALTER TABLE WidgetEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
        db.execSQL("ALTER TABLE AppEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
        db.execSQL("ALTER TABLE NSCEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
        // The index on package and class alone is replaced by one that adds user, so one component
        // can have a row for each user.
        db.execSQL("DROP INDEX index_AppEntity_package_name_class_name")
        db.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON `AppEntity` (package_name, class_name, user)")
    }
}

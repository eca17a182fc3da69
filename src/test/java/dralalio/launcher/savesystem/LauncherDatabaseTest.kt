package dralalio.launcher.savesystem

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.weather.AppSnapshot
import app.weather.IconRecord
import dralalio.launcher.core.LauncherSnapshot
import dralalio.launcher.purchase.PurchaseEntry
import dralalio.launcher.shortcut.Shortcut
import dralalio.launcher.widget.Widget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LauncherDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    // Room refuses queries on the main thread, as the launcher does them on Dispatchers.IO.
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun tables(db: Database): List<String> =
        db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table'").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test
    fun newDatabaseOpensAndSnapshotLoadsWhatWasStored() = io {
        val db = LauncherDatabase.createDatabase(context)
        db.appDao().insert(AppSnapshot(0, "com.example.mail", "com.example.mail.Main", 0, 0, ByteArray(1), 7, 3, 1, 2, 3,
            "Mail", "mail", 0, 0, 0, 0))
        // The app's row id is read back, and the rows below point to it.
        val appId = db.appDao().findId("com.example.mail", "com.example.mail.Main", 0)!!
        db.shortcutDao().insertShortcut(Shortcut(0, "com.example.mail", null, 0, "compose", "intent:#Intent;end",
            "", "Compose", null, "compose", 2, null, 0, null, 0, 5, 0, 0, appId, 0, null, null, 0))
        db.widgetDao().insert(Widget(0, "com.example.clock", "com.example.clock.Widget", 0, 9, 42, "Clock", "clock", 100, 3, 0, 0))
        db.purchaseDao().insertAll(listOf(PurchaseEntry("pro", "token", 11, "order", null, PurchaseEntry.FLAG_PURCHASED)))
        // Feed gets a row through plain SQL: id 4, item_id the app's id, index 0. The snapshot
        // reads it as IconRecord(appId, 0).
        db.openHelper.writableDatabase.execSQL("INSERT INTO Feed (id, type, item_id, item_type, item_index) VALUES (4, 0, $appId, 0, 0)")

        val snapshot = LauncherSnapshot(db)

        assertEquals(listOf("Mail"), snapshot.items.map { it.label })
        assertEquals(appId, snapshot.limit)
        assertEquals(listOf("compose"), snapshot.shortcuts.map { it.shortcutId })
        // The widget row is found by its widget id 42, and the snapshot's widget with that row id
        // must hold 42.
        assertEquals(42, db.widgetDao().findId(42)?.let { id -> snapshot.widgets.single { it.id == id }.widgetId })
        assertEquals(listOf(IconRecord(appId, 0)), snapshot.panels.map { it.item })
        assertEquals(listOf("token"), snapshot.purchases.map { it.purchaseToken })
        db.close()
    }

    @Test
    fun version44MigratesToCurrentKeepingItsRows() = io {
        // The schema of version 44, as the 43 -> 44 migration creates it.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DataBase").apply { parentFile!!.mkdirs() }, null).use { old ->
            old.execSQL("CREATE TABLE Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, " +
                "'item_type' INTEGER NOT NULL,'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")
            // Written with the framework's SQLite, before Room ever opens the file.
            old.execSQL("CREATE TABLE App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, " +
                "'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, " +
                "'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, " +
                "'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, " +
                "'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")
            old.execSQL("CREATE TABLE Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, " +
                "'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, " +
                "'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, " +
                "'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, " +
                "'user' INTEGER NOT NULL, 'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, " +
                "'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB, " +
                "'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, " +
                "'type' INTEGER NOT NULL, 'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, " +
                "'icon_res' TEXT, 'long_label' TEXT, 'rank' INTEGER NOT NULL, 'disabled_message' TEXT, " +
                "'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, " +
                "'flags' INTEGER NOT NULL, PRIMARY KEY('date'))")
            old.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
            // Row id 3: the shortcut's app columns and the Feed row point to it.
            old.execSQL("INSERT INTO App VALUES (3, 'com.example.mail', 'com.example.mail.Main', 0, 0, x'00', 7, 1, 1, 1, 1, 'Mail', 'mail', 0, 0, 0, 0)")
            // Alignment is 2 here; after the migrations it is read as 1.
            old.execSQL("INSERT INTO Widget VALUES (1, 'com.example.clock', 'com.example.clock.Widget', 0, 9, 42, 100, 3, 2, 'Clock', 'clock', 0)")
            old.execSQL("INSERT INTO Shortcut VALUES (5, 'com.example.mail', NULL, 0, 'compose', 'intent:#Intent;end', '', 'Compose', " +
                "'compose', 2, NULL, 0, NULL, 0, 5, 0, 3, 3, 0, NULL, NULL, 0, NULL, 0)")
            old.execSQL("INSERT INTO Feed VALUES (4, 0, 3, 0, 0)")
            // Set last. Leaving use closes the file, and Room, finding version 44, runs every
            // migration from it.
            old.version = 44
        }

        // Opens the same "DataBase" file written above.
        val db = LauncherDatabase.createDatabase(context)
        val snapshot = LauncherSnapshot(db)

        assertEquals(listOf("Mail"), snapshot.items.map { it.label })
        assertEquals(listOf(1), snapshot.widgets.map { it.horizontalAlignment }) // 45 -> 46 moved alignment 2 to 1
        // The migrated shortcut has no original label.
        assertEquals(listOf("Compose" to null), snapshot.shortcuts.map { it.label to it.originalLabel })
        assertEquals(listOf(IconRecord(3, 0)), snapshot.panels.map { it.item })
        // Tables that only later versions add must exist after the migrations.
        assertTrue(tables(db).containsAll(listOf("Post", "VoteOption", "Purchase", "CustomIcon", "ContextualProfile")))
        db.close()
    }

    @Test
    fun version48DropsTheNotificationTable() = io {
        // Opening the writable database makes Room create the file at the current version. It is
        // closed before the file is changed.
        LauncherDatabase.createDatabase(context).apply { openHelper.writableDatabase }.close()
        // A Notification table is added and the version set to 48, so the next open migrates from
        // 48.
        SQLiteDatabase.openDatabase(context.getDatabasePath("DataBase").path, null, SQLiteDatabase.OPEN_READWRITE).use { newer ->
            newer.execSQL("CREATE TABLE Notification ('key' TEXT NOT NULL, 'post_time' INTEGER NOT NULL, PRIMARY KEY ('key', 'post_time'))")
            newer.version = 48
        }

        val db = LauncherDatabase.createDatabase(context)

        // The migration from 48 must have removed it.
        assertFalse("Notification" in tables(db))
        db.close()
    }
}

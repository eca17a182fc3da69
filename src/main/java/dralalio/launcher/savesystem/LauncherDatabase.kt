/*
 * Builds the launcher's Room database and holds the SQL steps that bring an older on-device
 * schema, from version 40 on, up to the current one. createDatabase registers each step as a
 * RangeMigration, which turns a lambda over SupportSQLiteDatabase into a Room Migration with a
 * start and an end version. Room then chains the steps whose versions link the stored version to
 * the target. The steps rely on running in version order: the 43-to-44 step reads columns that
 * 41-to-42 adds, and it drops the old *Entity tables that earlier steps still change.
 */
package dralalio.launcher.savesystem

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object LauncherDatabase {
    /**
     * Each call builds a new database instance backed by the file "DataBase" in the app's database
     * directory, so callers should keep a single instance rather than call this repeatedly.
     */
    fun createDatabase(context: Context): Database {
        // Room picks only the entries that lie on the path from the stored version to the target,
        // and fails to open the file when no chain of entries covers that range. The last entry
        // goes down from 48 to 47.
        return Room.databaseBuilder(context, Database::class.java, "DataBase")
            .addMigrations(

                RangeMigration(40, 41, DropShortcutIndexMigration),
                RangeMigration(41, 42, AddAppRankMigration),
                RangeMigration(42, 43, AddUserColumnMigration(context)),
                RangeMigration(43, 44, CreateCoreTablesMigration),
                RangeMigration(44, 45, CreatePostAndShortcutMigration),
                RangeMigration(45, 46, UpdateWidgetAlignmentMigration),
                RangeMigration(46, 47, CreateIconTablesMigration),
                RangeMigration(47, 48, CreateNotificationTableMigration),
                RangeMigration(48, 47, DropNotificationTableMigration))
                .build()
    }
    /**
     * Adapts a plain lambda to Room's Migration so each step can be a private value; startVersion
     * and endVersion pass straight to the superclass, and migrate just runs the lambda on the open
     * database.
     */
    class RangeMigration(startVersion: Int, endVersion: Int, private val action: (SupportSQLiteDatabase) -> Unit) : Migration(startVersion, endVersion) {
        override fun migrate(database: SupportSQLiteDatabase) = action(database)
    }

    /**
     * Step 40 to 41. DROP INDEX has no IF EXISTS, so the step throws, and the upgrade fails, if
     * that index is absent.
     */
    private val DropShortcutIndexMigration = { db: SupportSQLiteDatabase ->
        db.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id")
    }

    /**
     * Step 43 to 44 moves data from the *Entity tables into the new tables and renames columns on
     * the way: AppEntity.corrected_label becomes normalized_label, modified_icon becomes icon,
     * usage_rank becomes usage, app_type becomes categories, and store_cat starts at 0. Feed takes
     * its id from FeedEntity.feed_type and its item_id from the old id, with type fixed at 0. Oc
     * rows get item_type 0 and flags 1. Widget and Shortcut are created empty, because no rows are
     * copied from WidgetEntity, NSCEntity or ShortcutEntity before those tables are dropped. The
     * unique index on App is built last, after the copy, so rows that share package_name,
     * class_name and user would make it fail.
     */
    private val CreateCoreTablesMigration = { db: SupportSQLiteDatabase ->

        // Create new schema
        db.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, " +
                "'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL," +
                "'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")

        db.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, " +
                "'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL," +
                " 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, " +
                "'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")

        db.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, " +
                "'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, " +
                "'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")

        db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, 'user' INTEGER NOT NULL, " +
                "'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, " +
                "'flags' INTEGER NOT NULL, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'type' INTEGER NOT NULL, " +
                "'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'icon_res' TEXT, 'long_label' TEXT, 'rank' INTEGER NOT NULL, " +
                "'disabled_message' TEXT, 'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))")

        db.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, " +
                "'flags' INTEGER NOT NULL, PRIMARY KEY('date'))")

        // Transfer data
        db.execSQL("INSERT INTO Feed (id, type, item_index, item_id, item_type) SELECT feed_type, 0, feed_index, id, type FROM FeedEntity")

        db.execSQL("INSERT INTO App (id, package_name, class_name, user, flags, icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage ,rank, store_cat, categories,icon,label,normalized_label) " +
                "SELECT id, package_name, class_name, user, flags, icon_color_vibrant, version_code, install_date, added_to_db_date, last_updated_date, usage_rank, rank, 0, app_type, modified_icon, label, corrected_label FROM AppEntity")

        db.execSQL("INSERT INTO Oc (date, item_id, item_type, flags) SELECT date, id, 0, 1 FROM OcEntity")

        // Remap feed id 24 to 7
        db.execSQL("UPDATE Feed SET id = 7 WHERE id = 24")

        // Clean up
        db.execSQL("DROP TABLE AppEntity")
        db.execSQL("DROP TABLE FeedEntity")
        db.execSQL("DROP TABLE WidgetEntity")
        db.execSQL("DROP TABLE NSCEntity")
        db.execSQL("DROP TABLE ShortcutEntity")
        db.execSQL("DROP TABLE OcEntity")

        db.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
    }

    /**
     * Step 41 to 42. The DEFAULT 0 is needed because SQLite will not add a NOT NULL column to a
     * table with rows unless it has a default. Existing apps get rank 0, and step 43 to 44 later
     * copies that value into App.rank.
     */
    private val AddAppRankMigration = { db: SupportSQLiteDatabase ->
        db.execSQL("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * Step 47 to 48. The primary key is the pair of key and post_time, so a notification with the
     * same key posted again at a different time is stored as a separate row.
     */
    private val CreateNotificationTableMigration = { db: SupportSQLiteDatabase ->
        db.execSQL("""
                        CREATE TABLE IF NOT EXISTS Notification (
                            'key' TEXT NOT NULL,
                            'package' TEXT NOT NULL,
                            'user' INTEGER NOT NULL,
                            'post_time' INTEGER NOT NULL,
                            'reference_time' INTEGER NOT NULL,
                            'removed_time' INTEGER NOT NULL,
                            'time_zone_offset' INTEGER NOT NULL,
                            'channel_id' TEXT,
                            'parent_channel_id' TEXT,
                            'channel_name' TEXT,
                            'importance' INTEGER NOT NULL,
                            'sentiment' INTEGER,
                            'removed_reason' INTEGER NOT NULL,
                            'category' TEXT,
                            'shortcut_id' TEXT,
                            'flags' INTEGER NOT NULL,
                            PRIMARY KEY ('key', 'post_time')
                        )
                        """)
    }

    /**
     * Step 45 to 46 shifts the alignment codes down by one. The order matters: a row with 2
     * becomes 1 only after the rows that were already 1 have turned into 0. If the two updates
     * were swapped, 2 would become 1 and then 0.
     */
    private val UpdateWidgetAlignmentMigration = { db: SupportSQLiteDatabase ->
        db.execSQL("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
        db.execSQL("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
    }

    /**
     * Step 44 to 45 adds the Post, VoteOption and Purchase tables and rebuilds Shortcut by copying
     * into ShortcutNew, dropping the old table and renaming the new one. Deleting a Post deletes
     * its VoteOption rows through the cascade. The rebuilt Shortcut gives id AUTOINCREMENT and
     * adds original_label, original_icon and original_icon_color. The old columns custom_icon,
     * custom_icon_color, disabled_message and disabled_reason are not copied, so their values are
     * lost.
     */
    private val CreatePostAndShortcutMigration = { db: SupportSQLiteDatabase ->

        db.execSQL("CREATE TABLE IF NOT EXISTS Post ('id' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'type' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, " +
                "'img_url' TEXT, 'content' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('id'))")

        db.execSQL("CREATE TABLE IF NOT EXISTS VoteOption ('id' INTEGER NOT NULL, 'post' INTEGER NOT NULL, 'data' TEXT NOT NULL, PRIMARY KEY('id'), " +
                "FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)")

        db.execSQL("CREATE INDEX index_VoteOption_post ON VoteOption ('post')")

        db.execSQL("CREATE TABLE IF NOT EXISTS Purchase ('purchase_token' TEXT NOT NULL,'sku' TEXT NOT NULL, 'purchase_time' INTEGER NOT NULL, 'order_id' TEXT NOT NULL, " +
                "'jwt' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('purchase_token'))")

        db.execSQL("CREATE TABLE IF NOT EXISTS ShortcutNew (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, " +
                "`shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, " +
                "`flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, " +
                "`fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)")

        // Copy shortcuts over, leaving the original label and icon empty
        db.execSQL("INSERT INTO ShortcutNew (id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, original_label, normalized_label, flags, icon, icon_color, original_icon, original_icon_color, time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank) " +
                "SELECT id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, NULL,           normalized_label, flags, icon, icon_color, NULL,          0,                   time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank FROM Shortcut")

        db.execSQL("DROP TABLE Shortcut")

        db.execSQL("ALTER TABLE ShortcutNew RENAME TO Shortcut")
    }
}

/*
 * Schema migration that creates the CustomIcon and ContextualProfile tables and their indexes;
 * every statement uses IF NOT EXISTS, so it leaves existing tables and indexes as they are.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase

internal object CreateIconTablesMigration : (SupportSQLiteDatabase) -> Unit {
    override fun invoke(db: SupportSQLiteDatabase) {
        // The four-column key lets one item hold several suggested icons, one per suggestion
        // index, for each launcher icon pack. The icon can be given as a resource name or as raw
        // bytes, and both of those columns may be null.
        db.execSQL("""
                        CREATE TABLE IF NOT EXISTS CustomIcon (
                            'item_id' INTEGER NOT NULL,
                            'item_type' INTEGER NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'icon_icon_pack_package_name' TEXT NOT NULL,
                            'icon_resource_name' TEXT,
                            'icon' BLOB,
                            'icon_color' INTEGER NOT NULL,
                            'launcher_icon_pack_package_name' TEXT NOT NULL,
                            'suggestion_index' INTEGER NOT NULL,
                            'version' INTEGER NOT NULL,
                            PRIMARY KEY ('item_id', 'item_type', 'launcher_icon_pack_package_name', 'suggestion_index')
                        )
                        """)
        // Lets icon rows be looked up by item alone and by launcher icon pack alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_item_id_item_type ON CustomIcon ('item_id', 'item_type')")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_launcher_icon_pack_package_name ON CustomIcon ('launcher_icon_pack_package_name')")
        // feed_type is the autoincrementing row key, while the unique index created below keeps
        // uuid from repeating.
        db.execSQL("""
                        CREATE TABLE IF NOT EXISTS ContextualProfile (
                            'feed_type' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                            'uuid' TEXT NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'creation_time' INTEGER NOT NULL,
                            'last_trigger_time' INTEGER NOT NULL
                        )
                        """)
        db.execSQL("""CREATE UNIQUE INDEX IF NOT EXISTS index_ContextualProfile_uuid ON ContextualProfile (uuid)""")
    }
}

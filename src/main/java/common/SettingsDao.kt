package common

import androidx.room.Dao

/** Settings live in SharedPreferences: the database keeps no settings table, and nothing queries one yet. */
@Dao
interface SettingsDao

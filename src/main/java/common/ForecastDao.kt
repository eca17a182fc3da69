package common

import androidx.room.Dao

/** The forecast is cached in a file (WeatherManager): the database keeps no forecast table, and nothing queries one yet. */
@Dao
interface ForecastDao

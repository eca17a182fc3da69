package common

import androidx.room.Dao
import androidx.room.Query
import app.weather.Task

/** The Tasker / Locale profiles (ContextualProfile table). */
@Dao
interface TaskRepository {
    /**
     * Null when no profile has this uuid.
     */
    @Query("SELECT * FROM ContextualProfile WHERE uuid = :uuid")
    fun getTaskByUuid(uuid: String): Task?

    @Query("UPDATE ContextualProfile SET flags = :state WHERE feed_type = :id")
    fun setState(id: Int, state: Int)
}

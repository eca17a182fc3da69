package dralalio.launcher.widget

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface WidgetDao {
    @Query("SELECT * FROM Widget")
    fun loadAll(): List<Widget>

    /**
     * With an autoGenerate key, an id of 0 is replaced by a new one on insert.
     */
    @Insert
    fun insert(widget: Widget)

    /**
     * Null when no row holds the system widget id [widgetId].
     */
    @Query("SELECT id FROM Widget WHERE widget_id = :widgetId")
    fun findId(widgetId: Int): Int?

    @Query("DELETE FROM Widget WHERE id = :id")
    fun delete(id: Int)

    @Query("UPDATE Widget SET alignment = :alignment WHERE id = :id")
    fun setWidgetAlignment(id: Int, alignment: Int)

    /**
     * Writes the width and the height together.
     */
    @Query("UPDATE Widget SET width = :width, height = :height WHERE id = :id")
    fun setWidgetHeight(id: Int, width: Int, height: Int)

    @Query("UPDATE Widget SET flags = :flags WHERE id = :id")
    fun setFlags(id: Int, flags: Int)
}

package app.weather

import androidx.room.ColumnInfo

/**
 * The key of one launcher item: its id and its type (0 app, 1 widget, 2 shortcut, 3 Sesame item, 5 shortcut config).
 * Tables that point at items store it as `item_id` / `item_type`.
 */
data class IconRecord(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "type") val type: Int,
)

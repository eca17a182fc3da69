package app.weather

import androidx.room.ColumnInfo

/**
 * The key of one launcher item: its id and its type (0 app, 1 widget, 2 shortcut, 3 Sesame item, 5 shortcut config).
 * Tables that point at items store it as `item_id` / `item_type`; a preference stores it as one number, [key].
 */
data class IconRecord(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "type") val type: Int,
) {
    /**
     * The type takes the low 3 bits, so types must be 0 to 7. For example, id 5 and type 2 give
     * 42.
     */
    val key: Int get() = id shl 3 or type

    companion object {
        /**
         * ushr keeps the high bits of the id unsigned: 42 gives back (5, 2).
         */
        fun fromKey(key: Int) = IconRecord(key ushr 3, key and 7)
    }
}

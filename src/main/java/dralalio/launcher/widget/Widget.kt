package dralalio.launcher.widget

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A widget placed by the user (a row of the Widget table); [widthPercent] of the screen, [height] in cells. */
@Entity(tableName = "Widget")
class Widget(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "class_name") val className: String,
    val user: Long,
    @ColumnInfo(name = "time_stamp") val timeStamp: Long,
    @ColumnInfo(name = "widget_id") val widgetId: Int,
    val label: String,
    @ColumnInfo(name = "normalized_label") val normalizedLabel: String,
    @ColumnInfo(name = "width") val widthPercent: Int,
    val height: Int,
    @ColumnInfo(name = "alignment") var horizontalAlignment: Int,
    var flags: Int,
)

package common

import android.graphics.Path
import androidx.core.graphics.PathParser

/** Reads the icon shape paths, given as SVG path data in a 100 x 100 box. */
object ShapePathParser {
    /**
     * Coordinates stay in the 100 x 100 box; the drawer scales the path to its bounds.
     */
    fun parsePath(pathData: String): Path = PathParser.createPathFromPathData(pathData)
}

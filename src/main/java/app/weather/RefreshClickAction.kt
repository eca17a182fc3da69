/*
 * Handles a click by opening the weather location chooser through the grid's host. The view is
 * ignored.
 */
package app.weather

import android.view.View

internal object RefreshClickAction : (GridSnapshot, View) -> Unit {
    override fun invoke(grid: GridSnapshot, view: View) {
        grid.host.app.weather.openLocationChooser()
    }
}

/*
 * A widget view extending BaseWidgetView that paints a rounded box background and leaves
 * updateAppWidget empty, so RemoteViews passed to it change nothing.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.widget.RemoteViews
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

@SuppressLint("ViewConstructor")
class WidgetContainerView(application: LauncherContext) : BaseWidgetView(application) {
    init {
        setWillNotDraw(false)
        setBackgroundResource(R.drawable.box_background_rounded)
    }

    override fun updateAppWidget(views: RemoteViews?) {}
}

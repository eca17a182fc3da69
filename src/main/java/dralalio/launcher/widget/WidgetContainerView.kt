package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.widget.RemoteViews
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication2

@SuppressLint("ViewConstructor")
class WidgetContainerView(application: LauncherApplication2) : BaseWidgetView(application) {
    init {
        setWillNotDraw(false)
        setBackgroundResource(R.drawable.box_background_rounded)
    }

    override fun updateAppWidget(views: RemoteViews?) {}
}

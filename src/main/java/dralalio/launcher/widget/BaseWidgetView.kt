package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.view.MotionEvent
import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * The view of a placed widget. A long press anywhere on it, also over the widget's own buttons, is the long press of
 * the tile that holds it ([setWidgetViewHolder]).
 */
open class BaseWidgetView(application: LauncherContext) : AppWidgetHostView(application.appContext) {
    private var holder: WidgetTile? = null
    private val longPressHandler = LongPressHandler(this, View.OnLongClickListener {
        // With no tile bound yet, the long press is not consumed.
        holder?.itemView?.performLongClick() ?: false
    })

    fun setWidgetViewHolder(holder: WidgetTile) {
        this.holder = holder
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (longPressHandler.longPressTriggered) {
            // the long press took this gesture: the widget gets none of it
            longPressHandler.cancel()
            return true
        }
        when (ev.actionMasked) {
            // Every new gesture starts the timer. An up or cancel before it fires stops it.
            MotionEvent.ACTION_DOWN -> longPressHandler.schedule()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> longPressHandler.cancel()
        }
        // Not intercepting lets the widget's own children still get their taps.
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> longPressHandler.cancel()
        }
        return super.onTouchEvent(ev)
    }

    /**
     * A cancelled long press of the view also drops the handler's pending one.
     */
    override fun cancelLongPress() {
        super.cancelLongPress()
        longPressHandler.cancel()
    }
}

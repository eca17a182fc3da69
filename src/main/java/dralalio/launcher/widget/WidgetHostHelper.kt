package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import common.ErrorReporter
import dralalio.launcher.core.LauncherContext
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * The launcher's [AppWidgetHost]: it allocates the widget ids, makes the views of the widgets ([BaseWidgetView]) and
 * tells the widget list ([WidgetHost.ScrollbarUpdater]) when the installed providers change.
 */
class WidgetHostHelper(private val core: LauncherContext) : AppWidgetHost(core.appContext, HOST_ID) {
    /**
     * Mirrors the framework state, so setListening calls the framework only on a change.
     */
    private var listening = false
    private var providersListener = WeakReference<WidgetHost.ScrollbarUpdater>(null)

    /**
     * Every view this host makes is a BaseWidgetView, and the cast in inflateWidgetView relies on
     * that.
     */
    override fun onCreateView(context: Context, appWidgetId: Int, appWidget: AppWidgetProviderInfo?): AppWidgetHostView =
        BaseWidgetView(core)

    /** The view of the bound widget [widgetId]; null if the provider's view can't be made. */
    fun inflateWidgetView(context: Context, widgetId: Int, info: AppWidgetProviderInfo): BaseWidgetView? =
        try {
            createView(context, widgetId, info) as BaseWidgetView
        } catch (e: Exception) {
            // A provider that fails to inflate costs only its own widget.
            ErrorReporter.report(e)
            null
        }

    fun setListening(listening: Boolean) {
        if (this.listening != listening) {
            if (listening) startListening() else stopListening()
        }
    }

    override fun startListening() {
        try {
            super.startListening()
            // Set only after super succeeds, so the next setListening(true) tries a failed start
            // again.
            listening = true
        } catch (e: Exception) {
            // the widget service may be gone (e.g. while the system restarts)
            ErrorReporter.report(e)
        }
    }

    override fun stopListening() {
        super.stopListening()
        listening = false
    }

    public override fun clearViews() = super.clearViews()

    /** [listener] builds its list again when the installed providers change, while it lives. */
    fun setProvidersListener(listener: WidgetHost.ScrollbarUpdater) {
        // Held weakly, so a closed widget list is not kept alive by the host.
        providersListener = WeakReference(listener)
    }

    override fun onProvidersChanged() {
        val listener = providersListener.get() ?: return
        core.launch { listener.updateHsiListAndScrollbarAsync() }
    }

    companion object {
        const val HOST_ID = 1024
    }
}

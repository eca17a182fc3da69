/*
 * Builds one row per app in the widget list, showing the app label, a count of its widgets, the
 * badged app icon and a preview of its largest widget. The providers are sorted once at
 * construction, and the first one drives both the placeholder sizing and the preview shown.
 * Binding sizes the placeholder right away, then loads the texts and images on the IO dispatcher.
 * The result is applied only if the job is still active and the holder still exists. A tap either
 * requests the app's single widget directly or opens a picker dialog with all its providers.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.math.MathUtils
import app.weather.HomeTileAdapter
import app.weather.ListItem
import common.ErrorReporter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconGenerator
import dralalio.launcher.scrollbar.CharKey
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.DrawableUtils
import java.lang.ref.WeakReference
import java.util.Comparator
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The row of one app in the widget list: its widgets' largest preview; a tap adds its only widget or lists its widgets. */
class WidgetPreviewItem(
    launcher: LauncherContext, private val host: PrimaryWidgetPreviewScreen,
    private val appInfo: ApplicationInfo, providers: List<AppWidgetProviderInfo>,
    private val iconGenerator: IconGenerator
) : ListItem(launcher, 17) {
    private val label: CharSequence = appInfo.loadLabel(host.packageManager)
    val title: String = host.normalizer.toSearchKey(this.label)
    override val section: ScrollbarSection = CharKey(title)

    // Largest widget area first
    private val providers: List<AppWidgetProviderInfo> =
        providers.sortedWith(Comparator { left, right ->
            right.minWidth * right.minHeight - left.minWidth * left.minHeight
        })
    /**
     * first() throws when the list is empty, so each app must come with at least one provider.
     */
    private val providerInfo: AppWidgetProviderInfo = this.providers.first()

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        require(holder is WidgetPreviewTile)

        val d = launcher.insetsHelper.density
        val h = providerInfo.minHeight * d
        // The width is floored at 1 so that a provider with zero width cannot cause a division by
        // zero.
        val ratio = h / max(providerInfo.minWidth * d, 1f)
        // For minHeight 100, minWidth 50 and density 2: h = 200 and ratio = 200 / 100 = 2, giving
        // 200 * 0.25 * 2 = 100, which is then clamped to the host's minHeight..maxHeight range.
        val placeholderHeight =
            MathUtils.clamp((h * 0.25 * max(1f, ratio)).toInt(), host.minHeight, host.maxHeight)
        DrawableUtils.setHeight(holder.placeholder, placeholderHeight)

        // The coroutine holds only a weak reference, so a pending load does not keep the holder
        // reachable.
        val targetRef = WeakReference(holder)
        holder.showLoading()

        holder.setLoadingJob(launcher.launch {
            val data = withContext(Dispatchers.IO) {
                val subtitle = context.resources.getQuantityString(
                    R.plurals.widgets_amount, providers.size, providers.size
                )

                // If neither image loads, or loading throws, the row shows no preview; any
                // exception is reported first.
                val preview: Drawable? = try {
                    providerInfo.loadPreviewImage(context, 0) ?: providerInfo.loadIcon(context, 0)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    null
                }

                PreviewData(
                    label, subtitle,
                    preview,
                    iconGenerator.toBadgedDrawable(appInfo.loadIcon(host.packageManager), providerInfo.profile)
                )
            }

            // Results are dropped if the coroutine was cancelled while loading or if the holder
            // has since been collected.
            if (isActive) {
                val target = targetRef.get()
                target?.showPreview(data.title, data.subtitle, data.icon, data.preview)
            }
        })
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        if (providers.size == 1) {
            // Allocation is allowed only when the host has no initialWidget.
            launcher.widgetHost.requestCreateWidget(
                providerInfo, launcher.widgetHost.state, allocateIfNeeded = host.initialWidget == null
            )
        } else {
            launcher.dialogManager.show(
                WidgetPickerDialog(launcher, host.initialWidget, providers)
            )
        }
    }

    private class PreviewData(
        val title: CharSequence,
        val subtitle: CharSequence,
        val icon: Drawable?,
        val preview: Drawable?
    )

    companion object
}

package app.weather

import android.animation.ValueAnimator
import android.text.format.DateFormat
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog.ActionDialogBuilder
import dralalio.launcher.dialog.SelectionSheet
import java.util.Locale

internal class UsageDialogContent(
    private val usageEndTime: Long,
    private val usageStartTime: Long,
    private val usageWindowEnd: Long,
    private val usageWindowStart: Long,
    private val daysOfUsageData: Int,
    private val totalLaunches: Int,
    private val topApps: List<TopApp>
) : (ActionDialogBuilder) -> Unit {
    override fun invoke(builder: ActionDialogBuilder) {
        builder.setTitleRes(R.string.dialog_usage_title)
        builder.setNeutralButton(R.layout.usage_dialog) { d, it ->
            val counter = it.findViewById<TextView>(R.id.usage_counter)
            counter.typeface = d.appCore.fonts.font.getTypeface(true, false)
            val messageView = it.findViewById<TextView>(R.id.content_text_view)
            val pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMd")
            // The date range is only shown when the collected data covers less than 90% of the requested window
            val durationStr = if ((usageEndTime - usageStartTime).toFloat() / (usageWindowEnd - usageWindowStart) >= 0.9) {
                "$daysOfUsageData"
            } else {
                "$daysOfUsageData (${DateFormat.format(pattern, usageStartTime)} - ${DateFormat.format(pattern, usageEndTime)})"
            }
            messageView.text = d.context.getString(R.string.dialog_usage_message_dynamic, durationStr)
            val anim = ValueAnimator.ofFloat(0f, 1f)
            anim.duration = 5000
            anim.interpolator = DecelerateInterpolator(1.5f)
            anim.addUpdateListener {
                counter.alpha = it.animatedFraction
                counter.text = (totalLaunches * it.animatedFraction).toInt().toString()
            }
            anim.start()
        }
        builder.setButtonsRes(R.string.dialog_usage_button_top_apps) { d, _ ->
            d.appCore.context.show(SelectionSheet(d.appCore) {
                setSelectable(false)
                setTitle(d.context.getString(R.string.dialog_top_apps_title, daysOfUsageData))
                for ((i, item) in topApps.withIndex()) {
                    val usage = item.usage
                    val count = item.count
                    val index = i + 1
                    addSelection(usage,
                        title = d.context.getString(R.string.dialog_top_apps_item_title, "$index", usage.label),
                        description = d.context.getString(R.string.dialog_top_apps_open_count, count),
                        callback = { usage.launch() })
                }
            })
        }
    }
}

/** An app of the usage dialog's top list: [usage] the item, [count] how often it was opened. */
internal class TopApp(val usage: AppUsageRecord, val count: Int)

/*
 * Builds the dialog that explains home-screen calendar events and lets the user enable or disable
 * them. invoke fills the builder with title, message, a preview and buttons. Each button action is
 * a small nested callable that keeps a reference back to this builder to reach the manager and the
 * two flags. The preview binder fills a sample clock, weather and next-event line, then fades the
 * event text in. The disable path writes the enabled preference only when the feature is currently
 * on.
 */
package app.weather

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.util.ActivityLaunchUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeEventsDialogBuilder(
        val manager: CalendarManager,
        val showEnableButton: Boolean,
        val alreadyEnabled: Boolean
) : (ActionDialog.ActionDialogBuilder) -> Unit {
    override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
        builder.setTitleRes(R.string.pref_calendar_home_events)
        // The message is the explanation string and the launch tip, joined through the
        // concatenation_space format resource.
        builder.setMessage(
                manager.context.getString(
                        R.string.concatenation_space,
                        manager.context.getString(R.string.pref_calendar_home_events_explanation),
                        manager.context.getString(R.string.pref_calendar_agenda_launch_tip_long)
                )
        )
        builder.setFeaturePreview(manager.launcher.purchaseManager)
        // The neutral button slot carries the preview layout, and AtAGlancePreviewBinder fills it.
        builder.setNeutralButton(
                R.layout.dialog_content_at_a_glance_preview,
                AtAGlancePreviewBinder(this)
        )

        // When no enable button is shown, the promotion text is set as the message in its place.
        if (showEnableButton) {
            builder.setButtonsRes(
                    if (alreadyEnabled) R.string.button_keep_enabled else R.string.button_enable,
                    handler = EnableClickHandler(this)
            )
        } else {
            builder.setMessage(manager.launcher.purchaseManager.promotionText)
        }
        // The positive button's label follows alreadyEnabled: it reads "disable" when the feature
        // is on and "keep disabled" when it is off.
        builder.setPositiveButtonRes(
                if (alreadyEnabled) R.string.button_disable else R.string.button_keep_disabled,
                DisableClickHandler(this)
        )
    }

    class EnableClickHandler(val builder: HomeEventsDialogBuilder) : (ActionDialogPresenter, View) -> Unit {
        override fun invoke(dialog: ActionDialogPresenter, button: View) {
            // The enable work runs as EnableCoroutine inside the dialog's scope, so it is tied to
            // that scope.
            dialog.scope.launch(
                    block = EnableCoroutine(
                            this,
                            dialog
                    )
            )
        }
    }

    class DisableClickHandler(val builder: HomeEventsDialogBuilder) : (ActionDialogPresenter, View) -> Unit {
        override fun invoke(dialog: ActionDialogPresenter, button: View) {
            // The preference is changed only when the feature was enabled. If it was already off,
            // nothing is written.
            if (builder.alreadyEnabled) {
                val edit = builder.manager.launcher.prefs.edit()
                edit.putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
                edit.apply()
            }
            // The onboarding flag is set and the dialog dismissed on every press, whether or not
            // the preference was changed.
            builder.manager.launcher.onboarding.enableFlag(OnboardingFlags.PRO_ONBOARDING_CALENDAR)
            dialog.dismiss()
        }
    }

    class AtAGlancePreviewBinder(val builder: HomeEventsDialogBuilder) : (ActionDialogPresenter, View) -> Unit {
        override fun invoke(dialog: ActionDialogPresenter, previewContainer: View) {
            val clock = previewContainer.findViewById<TextView>(R.id.clock)
            val date = previewContainer.findViewById<TextView>(R.id.date)
            val weatherIcon = previewContainer.findViewById<View>(R.id.weather_icon)
            val weatherTemperature = previewContainer.findViewById<TextView>(R.id.weather_temperature)
            val eventTextPrimary = previewContainer.findViewById<TextView>(R.id.event_text_primary)

            // first() needs at least one forecast item and throws on an empty list.
            val period = dialog.appCore.weather.getForecastItems().first()
            val launcher = builder.manager.launcher
            val timeClock = launcher.timeClockWidget

            clock.text = timeClock.currentText
            clock.typeface = dialog.appCore.fonts.fontSet.mediumItalic
            date.text = timeClock.formatCurrentDate()
            val weatherTemperatureText = period.label
            // The temperature view is hidden when the label is null or empty, so no empty text
            // slot is shown.
            if (!weatherTemperatureText.isNullOrEmpty()) {
                weatherTemperature.visibility = View.VISIBLE
                weatherTemperature.text = weatherTemperatureText
            } else {
                weatherTemperature.visibility = View.GONE
            }

            val weatherIconImage = weatherIcon.findViewById<AppCompatImageView>(R.id.weather_icon_image)
            weatherIconImage.setImageDrawable(period.getIconDrawable(previewContainer.context))

            val events = builder.manager.getPreviewEvents()
            // Only the first preview event is used, so getPreviewEvents must return at least one
            // event.
            val span = TimeSpanLabel(dialog.context, timeClock, listOf(events[0]), Long.MAX_VALUE)
            // The label is the span's range label followed by the range formatted against the
            // current time.
            val label = StringBuilder()
                    .append(span.rangeLabel)
                    .append(span.formatRange(System.currentTimeMillis()))
                    .toString()

            // The text is made visible at alpha 0 so it is laid out but unseen until the delayed
            // fade runs.
            eventTextPrimary.visibility = View.VISIBLE
            eventTextPrimary.alpha = 0f
            eventTextPrimary.text = label

            // fade in primary event text
            dialog.scope.launch {
                // The fade starts 800 ms after binding. It runs in the dialog's scope, so it does
                // not outlive that scope.
                delay(800L)
                eventTextPrimary.fadeIn()
            }
        }
    }
}

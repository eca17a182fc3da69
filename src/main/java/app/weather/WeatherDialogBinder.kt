/*
 * Fills the weather action dialog's view each time it is invoked with a presenter and that view.
 * It refreshes the clock widget and copies its time and date text, then starts a coroutine in the
 * presenter's scope that cycles forecast items through a fading icon and temperature. Depending on
 * showControls, it either sets up the location and units rows or hides both. Each row's click
 * listener gets this binder, so it can reach dialogs.manager.
 */
package app.weather

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.transition.Fade
import androidx.transition.TransitionManager
import common.getDrawableCompat
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Handles binding views for the weather action dialog content. */
internal class WeatherDialogBinder(
  internal val dialogs: WeatherDialogs,
  private val showControls: Boolean
) : (ActionDialogPresenter, View) -> Unit {
  override operator fun invoke(
    presenter: ActionDialogPresenter,
    view: View
  ) {
    val locationView: View = view.findViewById(R.id.location_button)
    val metricView: View = view.findViewById(R.id.use_metric_button)
    val glanceContainer: ViewGroup = view.findViewById(R.id.at_a_glance_view)
    val weatherIcon = glanceContainer.findViewById<ImageView>(R.id.weather_icon)
    val weatherTemperature = glanceContainer.findViewById<TextView>(R.id.weather_temperature)

    // refresh() runs before currentText and formatCurrentDate are read, so the dialog shows
    // up-to-date values.
    val clockWidget = dialogs.manager.core.timeClockWidget.apply { refresh() }
    view.findViewById<TextView>(R.id.clock).apply {
      text = clockWidget.currentText
      typeface = presenter.appCore.fonts.fontSet.mediumItalic
    }

    view.findViewById<TextView>(R.id.date).apply {
      text = clockWidget.formatCurrentDate()
    }

    val themeResId = WeatherManager.getThemeResId(glanceContainer.context)
    // Icon drawables are resolved with this themed context, so they follow the theme that
    // WeatherManager picks for the glance container's context.
    val themedContext = ContextThemeWrapper(glanceContainer.context, themeResId)
    val forecast = dialogs.manager.getForecastItems()

    // Both start hidden, so the first item appears through a fade-in rather than all at once.
    weatherIcon.visibility = View.INVISIBLE
    weatherTemperature.visibility = View.INVISIBLE

    // Cycles through the forecast items, fading each one in and out
    presenter.scope.launch {
      // One cycle is an 800 ms wait, a fade-in, 1,600 ms on screen, a fade-out and 800 ms more.
      // The first item appears 800 ms after binding. The loop runs until the coroutine in
      // presenter.scope is cancelled.
      delay(800L)
      var index = 0
      while (true) {
        // The modulo wraps the index. With three items, index 4 shows forecast[1].
        val item = forecast[index % forecast.size]
        // beginDelayedTransition has to come before the visibility changes below, so that the Fade
        // animates them.
        TransitionManager.beginDelayedTransition(
          glanceContainer,
          Fade(Fade.IN)
        )
        weatherIcon.visibility = View.VISIBLE
        weatherTemperature.visibility = View.VISIBLE
        weatherIcon.setImageDrawable(item.getIconDrawable(themedContext))
        weatherTemperature.text = item.label
        delay(1_600L)
        TransitionManager.beginDelayedTransition(
          glanceContainer,
          Fade(Fade.OUT)
        )
        weatherIcon.visibility = View.INVISIBLE
        weatherTemperature.visibility = View.INVISIBLE
        index++
        delay(800L)
      }
    }

    if (showControls) {
      // Looking up the row's own id from the row returns the row itself, so this block sets the
      // icon, header and content children of locationView.
      locationView.findViewById<View>(R.id.location_button).apply {
        findViewById<ImageView>(R.id.icon_image_view).setImageDrawable(
          context.getDrawableCompat(R.drawable.ic_location_on_24dp)
        )
        findViewById<TextView>(R.id.header_text_view).text =
          context.getText(R.string.pref_weather_location)
        findViewById<TextView>(R.id.content_text_view).text = dialogs.manager.resolveLocationName()
        setOnClickListener(LocationClickListener(this@WeatherDialogBinder))
      }
      metricView.findViewById<View>(R.id.use_metric_button).apply {
        findViewById<ImageView>(R.id.icon_image_view).setImageDrawable(
          context.getDrawableCompat(R.drawable.ic_straighten_24dp)
        )
        findViewById<TextView>(R.id.header_text_view).text =
          context.getText(R.string.pref_weather_units)
        // The content line shows the metric label when useMetricUnits() is true and the imperial
        // label otherwise.
        findViewById<TextView>(R.id.content_text_view).text =
          context.getText(
            if (dialogs.manager.useMetricUnits()) {
              R.string.weather_unit_metric
            } else {
              R.string.weather_unit_imperial
            }
          )
        setOnClickListener(UnitsClickListener(this@WeatherDialogBinder, presenter))
      }
    } else {
      // Without controls, both rows are hidden and no click listeners are attached.
      locationView.isVisible = false
      metricView.isVisible = false
    }
  }
}

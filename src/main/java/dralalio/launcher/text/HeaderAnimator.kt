package dralalio.launcher.text

import android.view.View
import android.widget.TextView
import app.weather.awaitEndAction
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialogPresenter
import dralalio.launcher.util.ActivityLaunchUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class HeaderAnimator(
    private val fontManager: FontManager,
    private val launcher: LauncherContext
) : (ActionDialogPresenter, View) -> Unit {
    override fun invoke(presenter: ActionDialogPresenter, view: View) {
        val headerTextView = view.findViewById<TextView>(R.id.header_text_view)
        val interpolator = ActivityLaunchUtil.createInterpolator()

        headerTextView.typeface = fontManager.loadJosefinSans()
        headerTextView.alpha = 0f

        presenter.scope.launch {
            val labels = arrayListOf<String>()
            labels += presenter.context.getString(R.string.app_name_untranslated)
            val appList = withContext(Dispatchers.IO) {
                launcher.homeGrid.getVisibleApps()
            }
            appList.mapTo(labels) { it.label.toString() }

            var index = 0
            while (true) {
                delay(600)
                ActivityLaunchUtil.pulse(headerTextView, amount = 300)
                val string = labels[index++ % labels.size]
                // Type the label out character by character, with a trailing "l" as a cursor.
                for (i in 0..string.length) {
                    val x = i.toFloat() / string.length
                    delay((60 * interpolator.getInterpolation(x)).toLong())
                    headerTextView.text = string.substring(0, i) + if (i != string.length) "l" else ""
                }
                delay(600 * 2)
                val frameAnimator = ActivityLaunchUtil.fadeOut(headerTextView)
                frameAnimator.awaitEndAction()
                headerTextView.text = ""
            }
        }
    }
}

/*
 * Base controller for one dialog: constructing it registers it with the dialog manager and the
 * insets helper. dispose cancels its coroutine scope and undoes both registrations. Subclasses
 * reach the host, its core context and its UI activity through the fields set here.
 */
package dralalio.launcher.dialog

import android.view.View
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity
import app.weather.InsetsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class DialogController<out DM : DialogModel>(
    val activity: DialogHost,
    val model: DM
) : InsetsHelper.Listener {

    val scope: CoroutineScope = MainScope()
    val appCore: LauncherContext = activity.core
    val ui: BaseActivity = activity.uiController

    /**
     * Runs before any subclass initializer, so show and attach receive this controller while its
     * subclass fields are still unset.
     */
    init {
        appCore.dialogManager.show(this, false)
        appCore.insetsHelper.attach(this)
    }

    fun detachModel() {
        appCore.dialogManager.hide(model, false)
    }

    open fun dispose() {
        scope.cancel()
        appCore.insetsHelper.detach(this)
        appCore.dialogManager.remove(this)
    }

    fun focusAndShowKeyboard(view: View) {
        view.requestFocus()
        activity.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        // Replaces any focus listener already set on the view.
        view.setOnFocusChangeListener { v, isFocused ->
            if (!isFocused) {
                activity.inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }

    override fun onInsetsChanged(insets: InsetsHelper) {}
}

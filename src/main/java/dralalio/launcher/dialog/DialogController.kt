package dralalio.launcher.dialog

import android.view.View
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.ui.BaseActivity
import app.weather.InsetsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class DialogController<DM : DialogModel>(
    val activity: DialogHost,
    val model: DM
) : InsetsHelper.Listener {

    val scope: CoroutineScope = MainScope()
    val appCore: LauncherApplication2 = activity.core
    val ui: BaseActivity = activity.uiController

    init {
        appCore.dialogs.show(this, false)
    }

    abstract fun bindContent()

    fun detachModel() {
        appCore.dialogPresenter.hide(model, false)
    }

    open fun dispose() {
        scope.cancel()
        appCore.dialogs.remove(this)
    }

    fun focusAndShowKeyboard(view: View) {
        view.requestFocus()
        activity.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        view.setOnFocusChangeListener { view1, isFocused ->
            if (!isFocused) {
                activity.inputMethodManager.hideSoftInputFromWindow(view1.windowToken, 0)
            }
        }
    }

    override fun onInsetsChanged(insets: InsetsHelper) {}
}

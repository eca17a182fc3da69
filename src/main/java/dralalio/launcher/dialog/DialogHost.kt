package dralalio.launcher.dialog

import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import dralalio.launcher.core.LauncherApplication2
import dralalio.launcher.ui.BaseActivity
import kotlinx.coroutines.CoroutineScope

interface DialogHost : CoroutineScope, LifecycleOwner {
    fun getRootView(): ViewGroup
    fun getUiController(): BaseActivity
    fun getCore(): LauncherApplication2
    fun setModel(model: DialogController<out DialogModel>)
    fun getTarget(): NavTarget

    fun getModel(): DialogController<out DialogModel>

    fun getInputMethodManager(): InputMethodManager
}

/*
 * Gives a dialog its root view, activity, launcher context, optional navigation target, coroutine
 * scope, lifecycle and input method manager.
 */
package dralalio.launcher.dialog

import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity
import kotlinx.coroutines.CoroutineScope

interface DialogHost : CoroutineScope, LifecycleOwner {
    val rootView: ViewGroup
    val uiController: BaseActivity
    val core: LauncherContext
    val target: NavTarget?

    val inputMethodManager: InputMethodManager
}

package dralalio.launcher.ui

import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogHost
import kotlin.coroutines.CoroutineContext

/** An activity of the launcher: it reaches the graph and hosts the launcher's dialogs. */
abstract class BaseActivity : AppCompatActivity(), DialogHost {

    /**
     * Lazy so that the lookup waits until first use; at construction an activity has no base
     * context yet.
     */
    override val core: LauncherContext by lazy { LauncherApplication.from(this) }

    /**
     * The activity is its own UI controller for the dialogs it hosts.
     */
    override val uiController: BaseActivity get() = this

    override val inputMethodManager: InputMethodManager
        get() = getSystemService(InputMethodManager::class.java)

    /**
     * Coroutines started through the dialog host are cancelled when the activity is destroyed.
     */
    override val coroutineContext: CoroutineContext get() = lifecycleScope.coroutineContext

    override fun onStart() {
        super.onStart()
        // Dialogs attach to whichever activity started last, so the one on top hosts them.
        core.dialogManager.attach(this)
    }

    override fun onStop() {
        // The dialogs give way before super.onStop, while the activity is still started.
        core.dialogManager.giveWay(this)
        super.onStop()
    }

    override fun onDestroy() {
        core.dialogManager.detach(this)
        super.onDestroy()
    }

    // Back closes the dialog on top first; subclasses go on when it returns false.
    open fun handleBackPress(): Boolean {
        // With no dialog shown, back is left to the subclass or the system.
        val dialog = core.dialogManager.getCurrentDialog() ?: return false
        if (dialog.isDismissible()) {
            core.dialogManager.hide(dialog, false)
        }
        // Back is consumed even when the dialog can't be dismissed, so it never reaches the
        // activity behind.
        return true
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed()
        }
    }
}

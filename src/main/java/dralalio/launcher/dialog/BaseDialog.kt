package dralalio.launcher.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * A dialog drawn into its host's root view: it inflates its layout there, and leaves the
 * dialog manager when it is dismissed.
 */
abstract class BaseDialog<out DM : DialogModel>(host: DialogHost, model: DM) : DialogController<DM>(host, model) {

    val layoutInflater: LayoutInflater = ui.layoutInflater

    val context: Context get() = ui

    private var dismissed = false

    abstract fun getLayoutResId(): Int

    open fun getSheetRoot(): ViewGroup = activity.rootView

    fun createContainer(): ViewGroup {
        // Inflated against the sheet root so its layout params apply, then added by hand; each
        // call adds one more container.
        val container = layoutInflater.inflate(getLayoutResId(), getSheetRoot(), false) as ViewGroup
        getSheetRoot().addView(container)
        return container
    }

    // Called by the dialog manager once the dialog is on screen.
    open fun onShow() = model.onShow()

    // A dismissal the user asked for (tap outside, swipe away): only a dismissible model goes, and only once.
    open fun requestDismiss() {
        if (model.isDismissible() && !dismissed) {
            dismiss()
        }
    }

    open fun dismiss() {
        if (dismissed) return
        // Set before the callbacks, so a dismiss() reached again from onDismissed or onDestroy
        // returns at once instead of running them twice.
        dismissed = true
        onDismissed()
        onDestroy()
    }

    protected open fun onDismissed() {}

    open fun onDestroy() = dispose()
}

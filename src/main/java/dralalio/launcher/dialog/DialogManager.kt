package dralalio.launcher.dialog

import android.content.Context

/**
 * Queues the dialogs of the whole launcher and shows them one at a time on the latest started
 * host whose target fits the model (a host with target NONE shows none); a dialog opened while
 * another is shown (from one of its rows or buttons) comes at once, on top of that one.
 */
class DialogManager(private val context: Context) {

    private val pending = ArrayList<DialogModel>()
    private val shown = ArrayList<DialogController<*>>()
    private val hosts = ArrayList<DialogHost>()

    fun show(model: DialogModel) {
        pending.add(model)
        // With nothing shown the queue decides what comes next; otherwise the model opens on top
        // at once if the latest host fits it, and else waits in the queue.
        if (shown.isEmpty()) showNext() else showOnTop(model)
    }

    fun show(checkable: Boolean = false, builder: ActionDialog.ActionDialogBuilder.() -> Unit) =
        show(ActionDialog(context, checkable, builder))

    // Each controller registers here as it is created; its model leaves the queue unless kept.
    fun show(controller: DialogController<*>, keep: Boolean) {
        shown.add(controller)
        if (!keep) {
            pending.remove(controller.model)
        }
    }

    /** Shows [model] next: at once in place of the dialog shown now, or after it when that one is kept ([keep]). */
    fun submit(model: DialogModel, keep: Boolean) {
        // At the head of the queue, so showNext picks it before anything queued earlier.
        pending.add(0, model)
        val current = getCurrentDialog()
        // When the current dialog is kept, showNext opens nothing while it is shown, so [model]
        // waits at the head.
        if (current != null && !keep) hide(current, false) else showNext()
    }

    fun remove(controller: DialogController<*>) {
        shown.remove(controller)
        showNext()
    }

    // Dismisses the dialog of [model]; a kept model is shown again on the next host.
    fun hide(model: DialogModel, keep: Boolean) {
        if (!keep) {
            pending.remove(model)
        } else if (model !in pending) {
            // Put back at the head so it is the first shown once a host fits it; a model already
            // queued is not added twice.
            pending.add(0, model)
        }
        // Iterates a copy, so the loop holds even if dismissing takes the controller out of
        // [shown].
        for (controller in shown.filter { it.model === model }) {
            if (controller is BaseDialog<*>) controller.dismiss() else controller.dispose()
        }
    }

    fun getCurrentDialog(): DialogModel? = shown.lastOrNull()?.model

    fun showNext() {
        if (shown.isNotEmpty()) return
        val host = hosts.lastOrNull() ?: return
        // The first queued model that fits this host; models that fit no host stay queued.
        val model = pending.firstOrNull { fits(it, host) } ?: return
        open(model, host)
    }

    private fun showOnTop(model: DialogModel) {
        val host = hosts.lastOrNull()?.takeIf { fits(model, it) } ?: return
        open(model, host)
    }

    private fun fits(model: DialogModel, host: DialogHost) =
        model.target == host.target || model.target == null && host.target != NavTarget.NONE

    private fun open(model: DialogModel, host: DialogHost) {
        val controller = model.createController(host)
        (controller as? BaseDialog<*>)?.onShow() ?: model.onShow()
    }

    fun attach(host: DialogHost) {
        // Moved to the end, so the host started last is the one dialogs open on.
        hosts.remove(host)
        hosts.add(host)
        showNext()
    }

    // A host that stops gives way to the started ones; it shows dialogs again once no started host is left.
    fun giveWay(host: DialogHost) {
        // Only a host still registered moves; a detached one is not added back.
        if (hosts.remove(host)) hosts.add(0, host)
    }

    // A host that is recreated (rotation, theme) gets its dialogs back.
    fun detach(host: DialogHost) {
        hosts.remove(host)
        for (controller in shown.filter { it.activity === host }) {
            // Kept only during a configuration change, so the dialog comes back on the recreated
            // host; otherwise it leaves the queue.
            hide(controller.model, host.uiController.isChangingConfigurations)
        }
    }
}

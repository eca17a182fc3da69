package dralalio.launcher.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import dralalio.launcher.R
import kotlinx.coroutines.Job

/** Shows an [ActionDialog] and is the receiver of its button and content handlers. */
class ActionDialogPresenter(host: DialogHost, model: ActionDialog) :
    ElasticDialog<ActionDialog>(host, model, R.layout.dialog_action) {

    val negativeButton: TextView = getDialogView().findViewById(R.id.button_negative)
    val checkBox: CompoundButton = getDialogView().findViewById(R.id.compound_button)
    /**
     * Set on any button click before its action, so dismissAction can tell a button from a tap
     * outside.
     */
    private var closedByButton = false

    init {
        val dialogView = getDialogView()
        // A tap outside the dialog asks to dismiss it; closedByButton stays false then.
        getContainer().setOnClickListener { requestDismiss() }

        val icon = model.headerIcon ?: model.icon
        dialogView.findViewById<ImageView>(R.id.icon_image_view).apply {
            isVisible = icon != null
            setImageDrawable(icon)
            // Without headerIconTinted the icon keeps its own colours, as the layout's tint is
            // removed.
            if (!model.headerIconTinted) imageTintList = null
        }
        dialogView.findViewById<TextView>(R.id.header_text_view).text = model.title
        dialogView.findViewById<TextView>(R.id.content_text_view).apply {
            isVisible = model.message != null
            text = model.message
            setTextIsSelectable(model.messageSelectable)
        }

        // setNeutralButton() is given either a content layout, bound by its action, or a button label
        val neutralRes = model.neutralRes
        // A resource of type layout is inflated as content; any other nonzero id is taken as a
        // button label.
        val contentLayout = neutralRes != 0 && context.resources.getResourceTypeName(neutralRes) == "layout"
        if (contentLayout) {
            val container = dialogView.findViewById<ViewGroup>(R.id.content_container)
            val content = layoutInflater.inflate(neutralRes, container, false)
            container.addView(content)
            // With content, the action binds it here, once, and is not also used as the neutral
            // button's click.
            model.neutralAction?.invoke(this, content)
        }
        val neutralText = model.neutralText ?: if (neutralRes != 0 && !contentLayout) context.getText(neutralRes) else null
        bindButton(dialogView.findViewById(R.id.button_neutral), neutralText, if (contentLayout) null else model.neutralAction)
        bindButton(negativeButton, model.positiveText, model.positiveAction)
        bindButton(dialogView.findViewById(R.id.button_positive), model.summary, model.negativeAction)

        dialogView.findViewById<CompoundButton>(R.id.compound_button).apply {
            isVisible = model.checkable
            isChecked = model.checked
            text = model.checkText
            setOnCheckedChangeListener { _, checked -> model.checkedChangeAction?.invoke(this@ActionDialogPresenter, checked) }
        }
    }

    // A button closes the dialog after its action, unless the action goes on in the dialog's scope.
    private fun bindButton(button: TextView, text: CharSequence?, action: ((ActionDialogPresenter, View) -> Unit)?) {
        button.isVisible = text != null
        button.text = text
        button.setOnClickListener { view ->
            val job = scope.coroutineContext[Job]!!
            // A launch inside the action adds a child to the scope's Job; if the count grew, the
            // dialog stays open for that work.
            val running = job.children.count()
            closedByButton = true
            action?.invoke(this, view)
            if (job.children.count() == running) {
                dismiss()
            }
        }
    }

    override fun onDismissed() {
        model.dismissAction?.invoke(this, closedByButton)
    }

    fun runAfterDismiss(action: () -> Unit) {
        dismiss()
        // Posted to the root view, so the action runs on a later main-thread pass, after dismiss()
        // has returned.
        activity.rootView.post(action)
    }
}

/*
 * Builds a read-only dialog model from a configuration lambda. The constructor creates a builder,
 * runs the lambda on it once, then copies every builder field into a matching property and fails
 * if no title was set. Builder setters either store values directly or first resolve string and
 * drawable resource ids through the context, and several of them funnel into setButtons or
 * setPositiveButton. The finished model hands itself to a new ActionDialogPresenter in
 * createController, and whether it can be dismissed follows the cancelable flag.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.StringRes
import app.weather.ItemSettings
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.purchase.PurchaseFeature

/**
 * The context resolves resources only while configure runs; checkable is stored but not read by
 * any code in this class.
 */
class ActionDialog(
        private val context: Context,
        val checkable: Boolean,
        configure: ActionDialog.ActionDialogBuilder.() -> Unit)
    : DialogModel() {

    /**
     * It is an inner class so its setters can reach the outer context; it is only live during the
     * init block's configure call.
     */
    inner class ActionDialogBuilder {

        /**
         * Unlike most fields, this has a public setter, and it must be non-null by the end of
         * configure or the constructor throws.
         */
        var title: CharSequence? = null
        var message: CharSequence? = null
            private set
        var messageSelectable: Boolean = false
            private set

        var negativeAction: ((ActionDialogPresenter, View) -> Unit)? = null
            private set
        var positiveAction: ((ActionDialogPresenter, View) -> Unit)? = null
            private set
        var checkedChangeAction: ((ActionDialogPresenter, Boolean) -> Unit)? = null

        var enableAction: ((ActionDialogPresenter) -> Unit)? = null
            private set

        var summary: CharSequence? = null
            private set
        var neutralText: CharSequence? = null
            private set
        var negativeText: CharSequence? = null
            private set
        var positiveText: CharSequence? = null
            private set

        var icon: Drawable? = null
        var headerIcon: Drawable? = null
            private set
        /**
         * Defaults to true; setHeaderIcon always overwrites it with its forceTint argument, so
         * useDefaultStyle turns it off.
         */
        var headerIconTinted: Boolean = true
            private set

        /**
         * Holds a raw resource id, not resolved text; zero means no neutral id was given.
         */
        var neutralRes = 0
            private set
        var neutralAction: ((ActionDialogPresenter, View) -> Unit)? = null
            private set
        /**
         * Defaults to false, so isDismissible reports false unless cancelable() is called.
         */
        var cancelable: Boolean = false
            private set
        var checked: Boolean = false
            private set
        var checkText: CharSequence? = null
            private set
        var dismissAction: ((ActionDialogPresenter, Boolean) -> Unit)? = null
            private set

        /**
         * The default argument lets a bare cancelable() call switch it on.
         */
        fun cancelable(cancelable: Boolean = true) {
            this.cancelable = cancelable
        }

        /** The check box of a checkable dialog: shown [checked] with [text]; [onChange] is told of each toggle. */
        fun setCheckBox(checked: Boolean, text: CharSequence?, onChange: (ActionDialogPresenter, Boolean) -> Unit) {
            this.checked = checked
            checkText = text
            checkedChangeAction = onChange
        }

        /** Run once the dialog is gone; told whether one of its buttons closed it. */
        fun setOnDismissAction(action: (ActionDialogPresenter, Boolean) -> Unit) {
            dismissAction = action
        }

        /**
         * Resolves the id with getText, which keeps any styled spans of the string resource.
         */
        fun setMessageRes(messageRes: Int, selectable: Boolean = false) =
                setMessage(context.getText(messageRes), selectable)

        /**
         * Delegates with the default selectable value of false.
         */
        fun setMessage(@StringRes messageRes: Int) = setMessageRes(messageRes)

        fun setMessage(message: CharSequence?, selectable: Boolean = false) {
            this.message = message
            this.messageSelectable = selectable
        }

        fun setTitleRes(titleRes: Int) {
            title = context.getText(titleRes)
        }

        fun setIconRes(iconRes: Int) {
            icon = context.getDrawable(iconRes)
        }

        // The launcher's own icon, untinted, heads the dialog.
        fun useDefaultStyle() = setHeaderIconRes(R.mipmap.ic_launcher, false)

        fun setHeaderIconRes(headerRes: Int, forceTint: Boolean) =
                setHeaderIcon(context.getDrawable(headerRes), forceTint)

        fun setHeaderIcon(headerIcon: Drawable?, forceTint: Boolean) {
            this.headerIcon = headerIcon
            this.headerIconTinted = forceTint
        }

        fun setPositiveButtonRes(textIdPos: Int, handler: ((ActionDialogPresenter, View) -> Unit)? = null) =
                setPositiveButton(context.getText(textIdPos), handler)

        // The confirming button; setNegativeButton and setCancelButton give the one that declines.
        fun setPositiveButton(@StringRes textRes: Int, onClick: ((ActionDialogPresenter, View) -> Unit)? = null) =
                setButtons(context.getText(textRes), negativeAction = onClick)

        fun setNegativeButton(@StringRes textRes: Int = R.string.button_cancel, onClick: ((ActionDialogPresenter, View) -> Unit)? = null) =
                setPositiveButtonRes(textRes, onClick)

        /**
         * Text and handler are replaced together; a null handler is allowed and simply stored.
         */
        fun setPositiveButton(textPos: CharSequence, handler: ((ActionDialogPresenter, View) -> Unit)?) {
            positiveText = textPos
            positiveAction = handler
        }

        /**
         * Unlike the other button setters, the id is stored as given rather than resolved to text
         * here.
         */
        fun setNeutralButton(textIdNeut: Int, handler: ((ActionDialogPresenter, View) -> Unit)? = null) {
            neutralRes = textIdNeut
            neutralAction = handler
        }

        /**
         * Ids of zero are treated as absent and become null text, but textIdPos is always
         * resolved. For example, setButtonsRes(R.string.button_enable) passes the resolved text as
         * summary, null neutral and negative text, and the handler as negativeAction.
         */
        fun setButtonsRes(textIdPos: Int, textIdNeut: Int = 0, textIdNeg: Int = 0,
                      handler: ((ActionDialogPresenter, View) -> Unit)? = null) {

            val p = context.getText(textIdPos)
            val n = if (textIdNeut != 0) context.getText(textIdNeut) else null
            val ng = if (textIdNeg != 0) context.getText(textIdNeg) else null

            setButtons(p, n, ng, handler)
        }

        /**
         * All four values are overwritten on every call, so omitted arguments reset to null; a
         * later call clears neutral or negative text set by an earlier one.
         */
        fun setButtons(summary: CharSequence? = null, neutralText: CharSequence? = null,
                       negativeText: CharSequence? = null, negativeAction: ((ActionDialogPresenter, View) -> Unit)? = null) {
            this.summary = summary
            this.neutralText = neutralText
            this.negativeText = negativeText
            this.negativeAction = negativeAction
        }

        fun setCancelButton(handler: ((ActionDialogPresenter, View) -> Unit)? = null) =
                setPositiveButtonRes(R.string.button_cancel, handler)

        /** The message (given with [setSummaryRes]) is shown as selectable text. */
        fun setMessageEnabled() {
            messageSelectable = true
        }

        /**
         * Reuses the current messageSelectable, so calling setMessageEnabled before this keeps the
         * message selectable, while the reverse order does not carry over.
         */
        fun setSummaryRes(@StringRes summaryRes: Int) = setMessageRes(summaryRes, messageSelectable)

        /** The positive button turns on the swipe actions of [settings]. */
        fun setPositiveAction(settings: ItemSettings) =
                setButtons(context.getText(R.string.button_enable), negativeAction = { _, _ -> settings.swipe().setEnabled(true) })

        /**
         * The public setter of the checkedChangeAction property already produces a JVM method
         * named setCheckedChangeAction with the same signature, so this function is renamed to
         * avoid the clash.
         */
        @JvmName("putCheckedChangeAction")
        fun setCheckedChangeAction(action: ((ActionDialogPresenter, Boolean) -> Unit)?) {
            checkedChangeAction = action
        }

        /**
         * Defaults to the application's purchase manager. The handler's message becomes the
         * summary and its title the neutral text, negative text is cleared, and clicks go through
         * a PurchaseClickHandler wrapping that handler.
         */
        fun setFeaturePreview(month: PurchaseManager = LauncherApplication.from(context).purchaseManager, slide: Boolean = false) {
            val ri = month.handlerFor(slide, PurchaseFeature.FEATURE_PREVIEW)
            setButtons(ri.message, ri.title, null, PurchaseClickHandler(ri))
        }

        // Offers the enable button only when billing is available, otherwise a feature preview.
        fun setPurchaseAction(month: PurchaseManager, slide: Boolean = false, enable: ((ActionDialogPresenter) -> Unit)? = null,
                                      checked: ((ActionDialogPresenter, Boolean) -> Unit)? = null) {
            // A premium account gets the enable button through setButtonsRes; otherwise
            // setFeaturePreview fills the same four setButtons fields instead.
            if (month.purchaseFlags().isPremium) {
                setEnableButton(slide, ProGateClickHandler(slide, month, checked, enable))
            } else {
                setFeaturePreview(month)
            }

            // Runs in both branches and only sets positive text and action, which setButtons never
            // touches, so it does not undo the branch above.
            setDisableButton(slide, ToggleClickHandler(slide, checked, enable))
        }

        /**
         * With slide true the text is button_keep_enabled, otherwise button_enable; the handler
         * ends up in negativeAction through setButtonsRes.
         */
        fun setEnableButton(slide: Boolean, disabled: ((ActionDialogPresenter, View) -> Unit)?) =
                setButtonsRes(if (slide) R.string.button_keep_enabled else R.string.button_enable,
                        handler = disabled)

        /**
         * The text choice runs the opposite way: slide true gives button_disable, false gives
         * button_keep_disabled.
         */
        fun setDisableButton(slide: Boolean, handler: ((ActionDialogPresenter, View) -> Unit)? = null) =
                setPositiveButtonRes(if (slide) R.string.button_disable else R.string.button_keep_disabled, handler)
    }

    /**
     * Non-null here even though the builder's title is nullable, because init rejects a null
     * title.
     */
    val title: CharSequence
    val message: CharSequence?
    val messageSelectable: Boolean

    val negativeAction: ((ActionDialogPresenter, View) -> Unit)?
    val neutralAction: ((ActionDialogPresenter, View) -> Unit)?
    val positiveAction: ((ActionDialogPresenter, View) -> Unit)?
    val checkedChangeAction: ((ActionDialogPresenter, Boolean) -> Unit)?
    private val enableAction: ((ActionDialogPresenter) -> Unit)?

    val summary: CharSequence?
    var neutralText: CharSequence?
        private set
    var negativeText: CharSequence?
        private set
    val positiveText: CharSequence?

    val icon: Drawable?
    val headerIcon: Drawable?
    val headerIconTinted: Boolean

    val neutralRes: Int

    val cancelable: Boolean
    val checked: Boolean
    val checkText: CharSequence?
    val dismissAction: ((ActionDialogPresenter, Boolean) -> Unit)?

    init {
        // A fresh builder is made for each instance and discarded after init, so changes made
        // through it later would not reach this model.
        val builder = ActionDialogBuilder()
        builder.configure()

        // Construction fails with IllegalStateException when configure leaves title unset.
        title = builder.title
                ?: throw IllegalStateException("Title cannot be null")
        message = builder.message
        messageSelectable = builder.messageSelectable

        negativeAction = builder.negativeAction
        positiveAction = builder.positiveAction
        checkedChangeAction = builder.checkedChangeAction
        enableAction = builder.enableAction

        summary = builder.summary
        neutralText = builder.neutralText
        negativeText = builder.negativeText
        positiveText = builder.positiveText

        icon = builder.icon
        headerIcon = builder.headerIcon
        headerIconTinted = builder.headerIconTinted

        neutralRes = builder.neutralRes
        neutralAction = builder.neutralAction

        cancelable = builder.cancelable
        checked = builder.checked
        checkText = builder.checkText
        dismissAction = builder.dismissAction
    }

    /**
     * Each call creates a new presenter bound to this same model.
     */
    override fun createController(host: DialogHost): DialogController<out DialogModel> =
            ActionDialogPresenter(host, this)

    /**
     * Reflects the builder's cancelable flag, so it is false unless configure called cancelable().
     */
    override fun isDismissible() = cancelable

}

package dralalio.launcher.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The dimmed backdrop that a dialog lays over the screen (R.layout.dialog_background_dimm): it fades in with the
 * dialog, and a tap on it asks the dialog to close.
 */
class DialogDismissView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    init {
        // Clickable so taps land on the backdrop and not on the views beneath it; screen readers
        // announce it as cancel.
        isClickable = true
        contentDescription = context.getText(android.R.string.cancel)
    }
}

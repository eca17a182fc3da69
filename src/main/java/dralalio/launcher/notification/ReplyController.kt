package dralalio.launcher.notification

import android.app.RemoteInput
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import app.weather.onEditorActionId

/** Answers a notification from the launcher: through its reply action, with a typed text or a suggested answer. */
class ReplyController(private val core: LauncherCore) {

    /** Asks for the reply in a dialog and sends it. */
    fun openReply(action: NotificationAction): Boolean {
        // An action without a RemoteInput can't carry text, so no dialog is shown and false is
        // returned.
        if (action.action?.remoteInputs.isNullOrEmpty()) {
            return false
        }
        core.dialogManager.show {
            title = action.label ?: core.appContext.getText(R.string.notification_reply)
            cancelable()
            setNeutralButton(R.layout.dialog_content_notification_reply) { presenter, content ->
                val editText = content.findViewById<EditText>(R.id.edit_text)
                presenter.focusAndShowKeyboard(editText)
                // Blank text is ignored. When sending fails, the dialog stays open and the typed
                // text is kept.
                editText.onEditorActionId(EditorInfo.IME_ACTION_SEND) {
                    if (!editText.text.isNullOrBlank()) {
                        if (sendReply(action, editText.text.toString()))
                            presenter.dismiss()
                    }
                }
            }
            setCancelButton()
        }
        return true
    }

    /** Sends [reply] as the answer of every input of the reply [action]. */
    fun sendReply(action: NotificationAction, reply: CharSequence, source: Int = RemoteInput.SOURCE_FREE_FORM_INPUT): Boolean {
        val inputs = action.action?.remoteInputs ?: return false
        val pending = action.intent ?: return false
        val results = Bundle()
        // The same text fills the result key of every input, since the dialog has one field.
        for (input in inputs) {
            results.putCharSequence(input.resultKey, reply)
        }
        val intent = Intent()
        RemoteInput.addResultsToIntent(inputs, intent, results)
        // The result source is only set from API 28, where setResultsSource exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            RemoteInput.setResultsSource(intent, source)
        }
        // A failed send, such as to a cancelled PendingIntent, returns false instead of throwing.
        return try {
            pending.send(core.appContext, 0, intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}

/*
 * Fills an action dialog builder that describes the Sesame integration and wires its buttons to
 * the enable, disable, keep-state and help handlers. Because it implements a builder function,
 * invoke only delegates to buildDialog. Two separate edge checks shape the result:
 * integration.isEdgeUsable chooses between the rich and plain message, while the edgeUsable
 * constructor flag, together with enabled, chooses the neutral button.
 */
package dralalio.launcher.sesame

import android.content.Context
import android.text.SpannableStringBuilder
import app.weather.LambdaBase
import dralalio.launcher.R
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.util.LinkOpener
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import java.lang.ref.WeakReference

internal class SesameIntegrationDialog(
  internal val integration: SesameIntegration,
  internal val context: Context,
  internal val edgeUsable: Boolean,
  internal val searchGestureEnabled: Boolean,
  internal val enabled: Boolean,
  internal val preferenceRef: WeakReference<TwoStatePreference>?
) : LambdaBase<Unit>(1), Function1<ActionDialog.ActionDialogBuilder, Unit> {

  fun buildDialog(actionBuilder: ActionDialog.ActionDialogBuilder) {
    actionBuilder.setTitleRes(R.string.pref_sesame_integration)
    actionBuilder.setFeaturePreview()
    actionBuilder.setIconRes(R.drawable.sesame_x_niagara)
    // The rich message is the explanation, a newline and a learn-more link, built as spannable
    // text so the link survives.
    if (this.integration.isEdgeUsable) {
      val text: CharSequence =
        this.context.getText(R.string.sesame_integration_explanation)
      val msgBuilder = SpannableStringBuilder()
      msgBuilder.append(text)
      msgBuilder.append('\n')
      LinkOpener.appendLearnMoreLink(
        this.context,
        msgBuilder,
        "https://help.vendor.example/article/20-sesame-integration"
      )
      // The permission note and the search-gesture sentence are added only when both flags hold;
      // the gesture preference's title is formatted into that sentence.
      if (this.edgeUsable && this.searchGestureEnabled) {
        msgBuilder.append('\n')
        msgBuilder.append(this.context.getText(R.string.sesame_integration_permission))
        msgBuilder.append(' ')
        msgBuilder.append(
          this.context.getString(
            R.string.sesame_integration_search_gesture_enabled,
            this.context.getString(R.string.pref_search_gesture)
          )
        )
      }
      actionBuilder.setMessage(msgBuilder, true)
      // When the integration is already enabled, the neutral button gets no handler; otherwise it
      // enables the integration.
      if (this.edgeUsable) {
        if (this.enabled) {
          actionBuilder.setNeutralButton(R.string.button_keep_enabled)
        } else {
          actionBuilder.setNeutralButton(R.string.button_enable, handler = EnableClickListener(this))
        }
      } else {
        // With the flag false, setFeaturePreview is called a second time, now with slide = false.
        actionBuilder.setFeaturePreview(slide = false)
      }
    } else {
      actionBuilder.setMessageRes(R.string.sesame_integration_explanation)
      actionBuilder.setNeutralButton(R.string.button_learn_more, handler = SesameHelpClickListener(this))
    }
    // The positive button depends only on enabled: Disable turns it off, while keep-disabled goes
    // to KeepStateClickListener, which branches on edgeUsable.
    if (this.enabled) {
      actionBuilder.setPositiveButtonRes(R.string.button_disable, DisableClickListener(this))
    } else {
      actionBuilder.setPositiveButtonRes(
        R.string.button_keep_disabled,
        KeepStateClickListener(this)
      )
    }
  }

  override fun invoke(actionBuilder: ActionDialog.ActionDialogBuilder) {
    buildDialog(actionBuilder)
  }

}

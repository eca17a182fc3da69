package dralalio.launcher.text

import android.content.Intent
import android.text.SpannableStringBuilder
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.util.LinkOpener

internal class FontSectionSetup(
    private val fontManager: FontManager,
    private val launcherApp: LauncherContext,
) : (ActionDialog.ActionDialogBuilder) -> Unit {

  override fun invoke(builder: ActionDialog.ActionDialogBuilder) {
    builder.setTitleRes(R.string.font_add_custom_font)
    builder.cancelable()
    val message =
        SpannableStringBuilder().apply {
          append(fontManager.context.getString(R.string.font_add_custom_font_summary))
          append(' ')
          LinkOpener.appendLearnMoreLink(
              fontManager.context,
              this,
              "https://help.homescreen.example/article/79-custom-fonts",
          )
        }

    builder.setMessage(message, true)
    if (fontManager.purchases.purchaseFlags().isPremium) {
      builder.setPositiveButton(R.string.font_add_custom_font_button) { _, _ ->
        fontManager.activityResults.withActivity {
          it.get()?.startActivityForResult(
              Intent(Intent.ACTION_GET_CONTENT)
                  .addCategory(Intent.CATEGORY_OPENABLE)
                  .setType("*/*"),
              // Request code for the picked font file
              5404,
          )
        }
      }
    } else {
      builder.setFeaturePreview(launcherApp.purchaseManager)
    }

    builder.setCancelButton { _, _ -> fontManager.showFontChooser(launcherApp) }
    builder.setOnDismissAction { _, checked ->
      if (!checked) {
        fontManager.showFontChooser(launcherApp)
      }
    }
  }
}

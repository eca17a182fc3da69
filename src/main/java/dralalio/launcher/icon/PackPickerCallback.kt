package dralalio.launcher.icon

import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionSheet

/**
 * Fills the icon pack picker: a row per pack of [factory] (with its icon), the pack in use selected. Picking "Dots"
 * shows its preview first; any other row is applied.
 */
internal class PackPickerCallback(
    private val factory: IconPackDialogFactory
) : (SelectionSheet<String>.Builder) -> Unit {

    override fun invoke(builder: SelectionSheet<String>.Builder) {
        builder.setTitle(if (factory.callback == null) R.string.icon_pack else R.string.app_options_edit_icon)
        for (item in factory.iconItems) {
            builder.addRadioButton(item.packageName, title = item.label, iconLoader = { factory.loadDrawable(item) })
        }
        builder.updateSelection(factory.defaultPackage)
        builder.onSingleSelectionComplete {
            val item = factory.iconItems.first { it.packageName == this }
            if (item.packageName == "~dots~") {
                factory.showIconDialog(item, factory.callback)
            } else {
                factory.applyIcon(item, factory.callback)
            }
        }
    }
}

package dralalio.launcher.icon

import dralalio.launcher.R
import dralalio.launcher.dialog.SelectionSheet

/**
 * Fills the icon pack picker: a row per pack of [factory] (with its icon). From the settings the pack in use is
 * selected and closing the picker on it changes nothing. Picking "Dots" shows its preview first; any other row is
 * applied.
 */
internal class PackPickerCallback(
    private val factory: IconPackDialogFactory
) : (SelectionSheet<String>.Builder) -> Unit {

    override fun invoke(builder: SelectionSheet<String>.Builder) {
        // A null callback means the picker was opened from the settings; otherwise it edits the
        // icon of one app.
        builder.setTitle(if (factory.callback == null) R.string.icon_pack else R.string.app_options_edit_icon)
        for (item in factory.iconItems) {
            builder.addRadioButton(item.packageName, title = item.label, iconLoader = { factory.loadDrawable(item) })
        }
        if (factory.callback == null) builder.updateSelection(factory.defaultPackage)
        builder.onSelectionComplete(listener = ::onPicked)
    }

    private fun onPicked(selected: Collection<String>) {
        // Closing with nothing selected changes nothing.
        val packageName = selected.firstOrNull() ?: return
        if (factory.callback == null && packageName == factory.defaultPackage) return
        // Selections come only from the rows added above, so a matching item exists.
        val item = factory.iconItems.first { it.packageName == packageName }
        // "~dots~" is the key of the Dots pack row.
        if (item.packageName == "~dots~") {
            factory.showIconDialog(item, factory.callback)
        } else {
            factory.applyIcon(item, factory.callback)
        }
    }
}

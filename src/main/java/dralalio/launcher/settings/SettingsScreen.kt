/*
 * Dialog host that also exposes the settings view model it works with.
 */
package dralalio.launcher.settings

import dralalio.launcher.dialog.DialogHost

interface SettingsScreen : DialogHost {
    val viewModel: SettingsViewModel
}

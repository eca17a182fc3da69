package home_screen

import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogModel

/** Asks for the resize dialog of the home screen: the home padding and the selected widget's height. */
class ResizeArgs : DialogModel() {

    /**
     * Each show builds a new ResizeDialog for the host.
     */
    override fun createController(activity: DialogHost) = ResizeDialog(activity, this)
}

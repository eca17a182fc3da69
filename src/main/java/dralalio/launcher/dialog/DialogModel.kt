/*
 * Describes a dialog and builds its controller; by default it is not full screen, is dismissible
 * and does nothing on show.
 */
package dralalio.launcher.dialog

abstract class DialogModel {

    var target: NavTarget? = null

    abstract fun createController(activity: DialogHost): DialogController<*>

    open fun isFullScreen() = false

    open fun isDismissible() = true

    open fun onShow() {}
}

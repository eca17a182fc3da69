package dralalio.launcher.dialog

abstract class DialogModel {

    var presenter: NavTarget? = null

    abstract fun createController(activity: DialogHost): DialogController<*>

    open fun isFullScreen() = false

    open fun isDismissible() = true

    open fun onShow() {}
}

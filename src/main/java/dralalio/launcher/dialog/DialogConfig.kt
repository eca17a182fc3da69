package dralalio.launcher.dialog

import app.weather.ActionHandler

/** A dialog model whose controller comes from a factory, e.g. the onboarding overlays. */
class DialogConfig(
    private val factory: ActionHandler<DialogConfig, DialogHost, DialogController<out DialogModel>>
) : DialogModel() {

    /**
     * Every call asks the factory for a new controller for this model and the given host.
     */
    override fun createController(activity: DialogHost): DialogController<*> = factory.invoke(this, activity)
}

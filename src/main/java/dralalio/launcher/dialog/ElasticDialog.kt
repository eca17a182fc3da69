/*
 * Shows a dialog over a dimming view in the sheet root, with drag-to-dismiss when the container is
 * an ElasticDragDismissFrameLayout. On first layout the dim fades in. Tapping the dim or finishing
 * a drag requests dismissal. dismiss unregisters the drag listener and removes both views.
 */
package dralalio.launcher.dialog

import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import dralalio.launcher.R
import dralalio.launcher.ui.ElasticDragDismissFrameLayout
import dralalio.launcher.util.ActivityLaunchUtil

abstract class ElasticDialog<out DM : DialogModel>(host: DialogHost, model: DM, private val layoutResId: Int) : BaseDialog<DM>(host, model), ViewTreeObserver.OnGlobalLayoutListener, ElasticDragDismissFrameLayout.DragListener {

    private val dimView: DialogDismissView
    private val container: ViewGroup
    private val dialogView: ViewGroup
    private var elasticLayout: ElasticDragDismissFrameLayout?

    init {
        // Added before createContainer runs, so views added to the sheet root afterwards draw
        // above the dim.
        dimView = layoutInflater.inflate(R.layout.dialog_background_dimm, getSheetRoot(), false) as DialogDismissView
        getSheetRoot().addView(dimView)
        container = createContainer()
        // Falls back to the container when it has no child with id dialog.
        dialogView = container.findViewById(R.id.dialog) ?: container
        // Null when the container is not elastic, so no drag listener is registered.
        elasticLayout = container as? ElasticDragDismissFrameLayout
        dialogView.viewTreeObserver.addOnGlobalLayoutListener(this)
        dimView.setOnClickListener {
            requestDismiss()
        }
        elasticLayout?.addListener(this)
    }

    override fun onDragProgress(dragX: Float, dragY: Float, velX: Float, velY: Float) {

    }

    override fun onDragDismissed() {
        requestDismiss()
    }


    protected fun getElasticLayout() = elasticLayout

    val dimAnimator: ViewPropertyAnimator get() = ActivityLaunchUtil.getDimAnimator(dimView)

    override fun dismiss() {
        super.dismiss()
        elasticLayout?.removeListener(this)
        activity.rootView.removeView(container)
        activity.rootView.removeView(dimView)
    }

    /**
     * Alpha is reset to 0 before showDim, so the fade always starts from transparent.
     */
    override fun onGlobalLayout() {
        dialogView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        dimView.alpha = 0f
        ActivityLaunchUtil.showDim(dimView)
    }

    override fun getLayoutResId(): Int = layoutResId

    protected fun getDialogView(): ViewGroup {
        return dialogView
    }

    protected fun getContainer(): ViewGroup {
        return container
    }
}

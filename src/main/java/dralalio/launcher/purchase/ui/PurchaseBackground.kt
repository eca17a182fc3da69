package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import app.weather.awaitLaidOut
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.purchase.PurchaseViewModel
import dralalio.launcher.ui.BaseActivity

abstract class PurchaseBackground(private val purchaseActivity: PurchaseActivity, layoutResId: Int) {
    protected val activity: BaseActivity = purchaseActivity.uiController
    internal val viewModel: PurchaseViewModel = purchaseActivity.getUi().viewModel
    protected val parentContainer: ViewGroup = purchaseActivity.uiController.rootView
    /**
     * Inflated against parentContainer so its layout params fit, then added at once; creating a
     * background attaches its view.
     */
    protected val contentView: ViewGroup = (activity.layoutInflater
        .inflate(layoutResId, parentContainer, false) as ViewGroup)
        .run {
            parentContainer.addView(this)
            this
        }

    // Waits until the content view has been laid out before resuming.
    suspend fun onCreateSuspend() {
        contentView.awaitLaidOut()
        awaitResume()
    }

    /**
     * An override that skips onResumeSuspend never starts the entrance animation.
     */
    open suspend fun awaitResume() {
        onResumeSuspend()
    }

    open fun onResume() {
    }

    protected open suspend fun onResumeSuspend() {
        startAnimation()
    }

    /** Brings the content in; as it is, by default. */
    open suspend fun startAnimation() {
    }

    /** Takes the content away before it is removed; at once, by default. */
    open suspend fun destroyAndWaitForAnimation() {
    }

    open fun onVisibilityChanged(visibility: Int) {
    }

    open fun onPause() {
    }

    /**
     * The view is removed only after the exit animation returns; removing it first would cut the
     * animation short.
     */
    open suspend fun onDestroySuspend() {
        destroyAndWaitForAnimation()
        parentContainer.removeView(contentView)
    }
}

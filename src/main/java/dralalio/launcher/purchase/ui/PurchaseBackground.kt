package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import app.weather.awaitLaidOut
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.purchase.PurchaseViewModel
import dralalio.launcher.ui.BaseActivity

abstract class PurchaseBackground(private val fragment: PurchaseActivity, layoutResId: Int) {
    protected val activity: BaseActivity = fragment.baseActivity
    internal val viewModel: PurchaseViewModel = fragment.purchaseState.viewModel
    protected val parentContainer: ViewGroup = fragment.baseActivity.rootContainer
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

    open suspend fun awaitResume() {
        onResumeSuspend()
    }

    open fun onResume() {
    }

    protected open suspend fun onResumeSuspend() {
    }

    open fun onVisibilityChanged(visibility: Int) {
    }

    open fun onPause() {
    }

    open suspend fun onDestroySuspend() {
        parentContainer.removeView(contentView)
    }
}

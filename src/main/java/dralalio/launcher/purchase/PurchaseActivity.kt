package dralalio.launcher.purchase

import dralalio.launcher.ui.BaseActivity

/** The Pro screen as its backgrounds and sheets see it (PurchaseProActivity). */
interface PurchaseActivity {
    val uiController: BaseActivity

    /**
     * This resolves through the activity's core on every read.
     */
    val purchaseManager: PurchaseManager
        get() = uiController.core.purchaseManager

    fun getUi(): PurchaseHost

    /** The sheet at the bottom is [position] pixels high. */
    fun setHighlight(position: Int)

    suspend fun waitToClose()

    /** Asks for the window insets again, for the views of a background added just now. */
    fun prepare() {
        // Insets are dispatched again from the root, so views added just now get their padding for
        // the system bars.
        uiController.rootView.requestApplyInsets()
    }
}

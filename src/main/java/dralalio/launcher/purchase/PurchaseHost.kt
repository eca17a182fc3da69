package dralalio.launcher.purchase

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The Pro screen's purchase: loads the offer, runs Play's purchase flow and the verification, and tells [listener]
 * each [PurchaseState] on the way. Pro shows as PURCHASED only when the purchase flags say so.
 */
class PurchaseHost(
    private val app: LauncherContext,
    private val activity: PurchaseActivity,
    private val listener: PurchaseStateListener,
) : PurchaseManager.PurchaseListener {

    enum class PurchaseState {
        NONE, LOADING, AVAILABLE, PURCHASING, PENDING, VERIFYING, PURCHASED, CANCELED, ERROR, NETWORK_ERROR, NOT_SUPPORTED
    }

    interface PurchaseStateListener {
        fun onPurchaseStateChanged(state: PurchaseState)
    }

    private val manager = app.purchaseManager
    val viewModel = PurchaseViewModel(manager)
    var state = PurchaseState.NONE
        private set

    /** The subscriptions on sale, monthly and yearly, once loaded. */
    var offer = SkuTriple<SkuDetails>(null, null, null)
        private set
    private var job: Job? = null

    /**
     * Any running load or purchase is cancelled first, so only one job updates the state at a
     * time.
     */
    fun startUpdates() {
        job?.cancel()
        job = app.launch {
            setState(PurchaseState.LOADING)
            // A user who already has Pro never reaches billing.
            if (manager.purchaseFlags().isPremium) return@launch setState(PurchaseState.PURCHASED)
            manager.checkAvailability()
            // The SKUs of a running offer replace the default monthly/yearly pair.
            val skus = viewModel.promoBanner?.imageSource ?: manager.defaultSkuTriple()
            try {
                // Only the monthly and yearly products are queried. The lifetime slot of the offer
                // stays null.
                val details = manager.querySkuDetail(listOfNotNull(skus.first, skus.second), true)
                offer = SkuTriple(details.find { it.sku == skus.first }, details.find { it.sku == skus.second }, null)
                // This is NOT_SUPPORTED only when neither plan came back; one plan is enough to
                // offer.
                setState(if (offer.first ?: offer.second == null) PurchaseState.NOT_SUPPORTED else PurchaseState.AVAILABLE)
            } catch (e: BRException) {
                setState(stateOf(e))
            }
        }
    }

    fun onStart() {
        manager.addListener(this)
    }

    fun onStop() {
        manager.removeListener(this)
    }

    /** Subscribers see their plan; other Pro users the list of Pro features. */
    fun useAlternateBackground(): Boolean = !manager.purchaseFlags().isSubscribed

    /** The sheet's first button: buy the yearly plan, try again after a failure, or close. */
    fun onPrimaryClick() {
        when (state) {
            // The yearly plan falls back to the monthly one when only monthly loaded. The
            // secondary button does the reverse.
            PurchaseState.AVAILABLE -> purchase(offer.second ?: offer.first)
            PurchaseState.CANCELED, PurchaseState.ERROR, PurchaseState.NETWORK_ERROR -> startUpdates()
            else -> activity.uiController.finish()
        }
    }

    /** The sheet's second button: buy the monthly plan, else close. */
    fun onSecondaryClick() {
        if (state == PurchaseState.AVAILABLE) purchase(offer.first ?: offer.second) else activity.uiController.finish()
    }

    /**
     * Only a gain of Pro changes the state; a loss reported here is ignored.
     */
    override fun onPurchaseChanged(flags: PurchaseFlags) {
        if (flags.isPremium) setState(PurchaseState.PURCHASED)
    }

    private fun purchase(details: SkuDetails?) {
        details ?: return
        job?.cancel()
        job = app.launch {
            setState(PurchaseState.PURCHASING)
            val purchase = try {
                // Only a purchase of the SKU that was asked for counts. None gives ERROR.
                manager.startPurchaseFlow(activity.uiController, details).firstOrNull { it.sku == details.sku }
            } catch (e: BRException) {
                return@launch setState(stateOf(e))
            } ?: return@launch setState(PurchaseState.ERROR)

            // A pending payment stops here, before it is verified.
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) return@launch setState(PurchaseState.PENDING)
            setState(PurchaseState.VERIFYING)
            try {
                manager.verify(purchase)
            } catch (e: PVException) {
                // Only a retryable failure gives NETWORK_ERROR, and the primary button then
                // retries.
                setState(if (e.isRetryable) PurchaseState.NETWORK_ERROR else PurchaseState.ERROR)
            }
        }
    }

    private fun setState(newState: PurchaseState) {
        state = newState
        listener.onPurchaseStateChanged(newState)
    }

    /**
     * A null result falls to the else branch and is classed by isTransientError.
     */
    private fun stateOf(e: BRException): PurchaseState = when (e.result?.responseCode) {
        BillingResponseCode.USER_CANCELED -> PurchaseState.CANCELED
        BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.FEATURE_NOT_SUPPORTED,
        BillingResponseCode.ITEM_UNAVAILABLE -> PurchaseState.NOT_SUPPORTED
        BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.SERVICE_TIMEOUT -> PurchaseState.NETWORK_ERROR
        else -> if (e.isTransientError) PurchaseState.NETWORK_ERROR else PurchaseState.ERROR
    }
}

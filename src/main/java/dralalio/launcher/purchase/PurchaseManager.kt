package dralalio.launcher.purchase

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The launcher's one purchase state: the stored purchases, Play billing, the verification of purchases and the
 * offers. Pro features ask [purchaseFlags]; a purchase only counts once [PurchaseVerificationManager] has verified it,
 * which it never does.
 */
class PurchaseManager(private val core: LauncherCore, stored: List<PurchaseEntry>) : PurchasesUpdatedListener {

    /** Told when the purchase flags change. */
    interface PurchaseListener {
        fun onPurchaseChanged(flags: PurchaseFlags)
    }

    /** A dialog's purchase button: its label [message], the offer beside it [title], and its click. */
    class PurchaseHandler(val message: CharSequence, val title: CharSequence?, private val onClick: (View) -> Unit) {
        fun handler(): (View) -> Unit = onClick
    }

    val scope: CoroutineScope get() = core
    /**
     * SubscriptionPeriod.of reads the plan from the ".monthly"/".yearly" suffix of these SKUs.
     */
    val purchaseConfig = PurchaseConfig(SkuTriple("8.sub.pro.monthly", "8.sub.pro.yearly", null))
    private val verifier = PurchaseVerificationManager(
        core.database.purchaseDao(),
        SignatureVerifier.KeyEntry(Settings.Secure.getString(core.appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: "", null)
    )
    private val offers = PurchaseOfferManager(core, this)
    private val client = BillingClient.newBuilder(core.appContext).setListener(this).enablePendingPurchases().build()
    /**
     * Copy-on-write lets a listener remove itself during the loop in setFlags without a
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<PurchaseListener>()
    /**
     * This is filled by querySkuDetail. Until a SKU has been queried, skuRank returns null for it.
     */
    private val skuDetails = HashMap<String, SkuDetails>()
    private var setup: CompletableDeferred<BillingResult>? = null
    private var available = false
    private var flow: CompletableDeferred<Pair<BillingResult, List<Purchase>?>>? = null
    private var entries = stored
    /**
     * Flags start from the list given at construction, while ready stays false until
     * refreshPurchases has read the store again.
     */
    var flags = flagsOf(stored)
        private set
    private var ready = false

    fun purchaseFlags(): PurchaseFlags = flags

    /** The stored purchases have been read since the start. */
    fun isReady(): Boolean = ready

    // Other names of the flags and of the manager itself.
    val status: PurchaseFlags get() = flags
    val state: PurchaseFlags get() = flags
    val title: PurchaseFlags get() = flags
    val license: PurchaseFlags get() = flags
    fun billing(): PurchaseFlags = flags
    val stateStore: PurchaseManager get() = this

    /**
     * This uses the same filter as flagsOf: active and verified entries only.
     */
    fun activePurchases(): List<PurchaseEntry> = entries.filter { it.isActiveSubscription() && verifier.isVerified(it) }

    fun addListener(listener: PurchaseListener, notify: Boolean = false) {
        listeners.add(listener)
        // With notify, the listener gets the current flags at once instead of waiting for a
        // change.
        if (notify) listener.onPurchaseChanged(flags)
    }

    fun removeListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    /** Hands the live activity to [onChange] whenever the flags change. */
    fun observe(onChange: (WeakReference<BaseActivity>) -> Unit) = addListener(object : PurchaseListener {
        override fun onPurchaseChanged(flags: PurchaseFlags) = core.uiController.withActivity { ref ->
            (ref.get() as? BaseActivity)?.let { onChange(WeakReference(it)) }
        }
    })

    fun promoBanner(): PromoBanner? = offers.getActiveOffer()

    val promotionText: CharSequence? get() = promoBanner()?.text

    /** The purchase button pulses while an offer runs. */
    fun isHighlightEnabled(): Boolean = promoBanner() != null

    fun defaultSkuTriple(): SkuTriple<String> = purchaseConfig.skus

    /** The days of free trial of [sku], once billing described it. */
    fun skuRank(sku: String): Int? {
        // Trial periods are ISO 8601 periods: "P7D" gives 7, "P1W" gives 7, "P1M" gives 30 and
        // "P1Y" gives 365. No trial, an unqueried SKU or a compound form like "P1M2D" gives null.
        val match = Regex("P(\\d+)([DWMY])").matchEntire(skuDetails[sku]?.freeTrialPeriod ?: "") ?: return null
        return match.groupValues[1].toInt() * when (match.groupValues[2]) { "D" -> 1; "W" -> 7; "M" -> 30; else -> 365 }
    }

    fun handlerFor(quick: Boolean, feature: PurchaseFeature): PurchaseHandler =
        PurchaseHandler(core.appContext.getText(R.string.purchase_pro_button_unlock), promotionText) { view ->
            if (quick) {
                core.uiController.withActivity { ref ->
                    (ref.get() as? BaseActivity)?.let { QuickPurchaseCallback(this, WeakReference(view), feature)(WeakReference(it)) }
                }
            } else {
                showPurchaseScreen(view, feature)
            }
        }

    fun showPurchaseScreen(view: View?, feature: PurchaseFeature) {
        Timber.d("Pro screen for %s", feature)
        val context = view?.context ?: core.appContext
        val intent = PurchaseProActivity.createIntent(context)
        // Starting from a non-activity context needs NEW_TASK, or startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent, ActivityLaunchUtil.getLaunchOptions(view))
    }

    /** Connects to Play billing, unless connected or connecting. */
    fun checkAvailability() {
        val last = setup
        // A connection being set up is shared. A new one only starts when there is none yet or the
        // last one ended without billing available.
        if (last != null && (!last.isCompleted || available)) return
        // setup is replaced before startConnection, so callers arriving meanwhile await the same
        // result.
        val pending = CompletableDeferred<BillingResult>().also { setup = it }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                available = billingResult.responseCode == BillingResponseCode.OK
                pending.complete(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                available = false
                // A disconnect after setup only clears available, since completing twice has no
                // effect. The next checkAvailability then reconnects.
                pending.complete(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED))
            }
        })
    }

    private suspend fun connection(): BillingResult {
        checkAvailability()
        // checkAvailability always leaves setup set, so the non-null assertion holds.
        return setup!!.await()
    }

    /** Reads the stored purchases again and updates the flags. */
    fun refreshPurchases() {
        core.launch {
            val stored = withContext(Dispatchers.IO, RestorePurchasesContinuation(verifier))
            entries = stored
            ready = true
            setFlags(flagsOf(stored))
        }
    }

    /**
     * Brings the stored purchases up to date with the ones Play billing holds, verifying the new ones. [origin] is what
     * asked; when a screen asked ([activity]), a purchase that fails verification is reported with a dialog.
     */
    fun update(activity: Activity?, origin: PurchaseFeature) {
        core.launch {
            // Without a connection nothing changes, and the stored purchases are not read again.
            if (connection().responseCode != BillingResponseCode.OK) return@launch
            Timber.d("Purchases updated for %s", origin)
            val owned = withContext(Dispatchers.IO) {
                // Both subscriptions and one-time purchases are read.
                listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP)
                    .flatMap { client.queryPurchases(it).purchasesList.orEmpty() }
            }
            val verified = withContext(Dispatchers.IO) { verifier.dao.getAll() }.filter(verifier::isVerified).map { it.purchaseToken }
            // Tokens that are already verified are skipped. A failed verification only shows a
            // dialog when a screen asked.
            for (purchase in owned.filter { it.purchaseToken !in verified }) {
                try {
                    verify(purchase)
                } catch (e: PVException) {
                    if (activity != null) core.dialogManager.show(builder = PurchaseFailedDialogAction)
                }
            }
            // The store is read again even when every verification failed, since verify stored
            // each entry first.
            refreshPurchases()
        }
    }

    /** The products [skus], subscriptions or not, as billing describes them; [BRException] when it can't. */
    suspend fun querySkuDetail(skus: List<String>, subscription: Boolean): List<SkuDetails> {
        val connected = connection()
        if (connected.responseCode != BillingResponseCode.OK) throw BRException(connected)
        val type = if (subscription) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        val result = client.querySkuDetails(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build())
        if (result.billingResult.responseCode != BillingResponseCode.OK) throw BRException(result.billingResult)
        // Each product described is also cached for skuRank.
        return result.skuDetailsList.orEmpty().onEach { skuDetails[it.sku] = it }
    }

    /** Runs Play's purchase flow for [details] and returns the purchases it made; [BRException] when it fails. */
    suspend fun startPurchaseFlow(activity: Activity, details: SkuDetails): List<Purchase> {
        // flow is set before launching, so onPurchasesUpdated finds it. A failed launch clears it,
        // so later updates go to update().
        val pending = CompletableDeferred<Pair<BillingResult, List<Purchase>?>>().also { flow = it }
        val launched = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
        if (launched.responseCode != BillingResponseCode.OK) {
            flow = null
            throw BRException(launched)
        }
        // This suspends until onPurchasesUpdated completes it.
        val (result, purchases) = pending.await()
        if (result.responseCode != BillingResponseCode.OK) throw BRException(result)
        return purchases.orEmpty()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val waiting = flow
        flow = null
        // Updates with no flow waiting go through update with no screen, so a failed verification
        // shows no dialog.
        if (waiting != null) waiting.complete(billingResult to purchases) else update(null, PurchaseFeature.UNKNOWN)
    }

    /** Stores [purchase] and has the server verify it, which throws [PVException] when refused (always, here). */
    suspend fun verify(purchase: Purchase) {
        val record = BillingPurchaseAdapter(purchase)
        // For example, an acknowledged, auto-renewing purchase gets FLAG_PURCHASED | FLAG_ACKED |
        // FLAG_AUTO_RENEWING.
        val flags = PurchaseEntry.FLAG_PURCHASED or
            (if (record.isAcknowledged()) PurchaseEntry.FLAG_ACKED else 0) or
            (if (purchase.isAutoRenewing) PurchaseEntry.FLAG_AUTO_RENEWING else 0)
        val entry = PurchaseEntry(record.sku, record.purchaseToken, record.purchaseTime, record.orderId ?: "", null, flags)
        // The entry is stored before verification, so it stays stored even when verification
        // throws.
        withContext(Dispatchers.IO) { verifier.dao.insertAll(listOf(entry)) }
        verifier.verify(entry)
    }

    private fun flagsOf(stored: List<PurchaseEntry>): PurchaseFlags {
        // Only active, verified entries grant Pro. A SKU without a plan suffix counts as lifetime.
        val valid = stored.filter { it.isActiveSubscription() && verifier.isVerified(it) }
        val subscribed = valid.any { SubscriptionPeriod.of(it.sku) != null }
        val lifetime = valid.any { SubscriptionPeriod.of(it.sku) == null }
        // The last flag is true only when no stored entry is purchased at all.
        return PurchaseFlags(subscribed, false, lifetime, subscribed || lifetime, stored.none { it.isPurchased() })
    }

    private fun setFlags(newFlags: PurchaseFlags) {
        // Flags with the same text form don't notify the listeners again.
        if (newFlags.toString() == flags.toString()) return
        flags = newFlags
        for (listener in listeners) listener.onPurchaseChanged(newFlags)
    }
}

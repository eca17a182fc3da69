/*
 * Shows the Pro purchase screen. A PurchaseHost created in onCreate reports purchase states back
 * through onPurchaseStateChanged. Each new state swaps the visible sheet, and the background
 * controller too when the lock state changes. States are ignored until a delayed first start sets
 * started and begins the host's updates. Transitions run one at a time under a mutex, and the
 * newest job is kept so waitToClose can wait for it.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.dialog.NavTarget
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.purchase.PurchaseHost
import dralalio.launcher.purchase.PurchaseHost.PurchaseState
import dralalio.launcher.purchase.PurchaseHost.PurchaseStateListener
import dralalio.launcher.ui.ImmersiveLauncherActivity
import dralalio.launcher.util.DecorViewTarget
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LazyView
import dralalio.launcher.util.SwitchCaseException
import common.CanceledSheet
import common.ErrorSheet
import common.LoadingSheet
import common.NetworkErrorSheet
import common.NotSupportedSheet
import app.weather.PurchaseDisplay
import common.PendingSheet
import app.weather.ThemeUtils
import app.weather.PurchaseSheet
import common.PurchasingSheet
import app.weather.VerificationWaitSheet
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PurchaseProActivity : ImmersiveLauncherActivity(), PurchaseActivity, PurchaseStateListener {
    
    @JvmField
    var host: PurchaseHost? = null

    private val rootViewGroup: ViewGroup by LazyView(DecorViewTarget(this), R.id.root_view)

    override val rootView: ViewGroup
        get() = rootViewGroup

    override val systemUiFlags: Int
        get() {
            // Hide-navigation layout is always requested. The light navigation bar flag is OR-ed
            // in only when the feature flag is on and the theme is not dark.
            var flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            
            if (FeatureFlags.DARK_STATUS_BAR && !ThemeUtils.isDark(this)) {
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
            
            return flags
        }

    private var started = false
    private var presenter: PurchaseSheet? = null
    private var stateJob: Job? = null
    private var purchaseController: PurchaseBackground? = null
    private var purchaseState: PurchaseState = PurchaseState.NONE
    private var lockState: LockState = LockState.NONE
    // Serializes state transitions so that only one runs at a time
    private val stateMutex = Mutex()
    /**
     * Newest state reported by the host, while purchaseState is the one last applied to the
     * screen.
     */
    private var lastPurchaseState: PurchaseState = PurchaseState.NONE

    fun setHost(h: PurchaseHost) {
        host = h
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(core.styleHelper.getSettingsThemeRes())
        setContentView(R.layout.purchase_activity_base)
        setHost(PurchaseHost(
            core,
            this,
            this
        ))
    }

    override fun onStart() {
        super.onStart()
        
        // The first start waits 800 ms before marking started and starting host updates, so
        // onPurchaseStateChanged drops any state reported before then.
        if (!started) {
            launch {
                delay(800L)
                started = true
                getUi().startUpdates()
            }
        }
        
        purchaseController?.onResume()
        presenter?.refreshHighlight()
        getUi().onStart()
    }

    override fun onStop() {
        super.onStop()
        
        purchaseController?.onPause()
        presenter?.stopAnimation()
        getUi().onStop()
    }

    /**
     * Throws NullPointerException if called before onCreate has set host.
     */
    override fun getUi(): PurchaseHost = host ?: throw NullPointerException()

    override fun setHighlight(position: Int) {
        // Forwards the highlighted position to the current background, if there is one.
        purchaseController?.onVisibilityChanged(position)
    }

    override val target: NavTarget get() = NavTarget.PRO

    // === PurchaseStateListener ===

    override fun onPurchaseStateChanged(state: PurchaseState) {
        if (!started) return
        
        lastPurchaseState = state
        // Only the most recently launched job is kept, and waitToClose joins just that one.
        stateJob = launch {
            stateMutex.withLock {
                // Each job rereads the newest state inside the lock. If two states arrive before
                // the first job runs, both jobs see the newer one, and the second finds nothing
                // left to apply.
                val currentState = lastPurchaseState
                if (purchaseState != currentState) {
                    purchaseState = currentState
                    // The outgoing sheet animates out before the replacement is built.
                    presenter?.animateOut()
                    
                    val newLockState = mapToLockState(currentState)
                    if (lockState != newLockState) {
                        lockState = newLockState
                        // The old background is paused and destroyed before its replacement is
                        // created and resumed, so two controllers never run at once.
                        purchaseController?.onPause()
                        purchaseController?.onDestroySuspend()
                        
                        purchaseController = when (newLockState) {
                            LockState.NONE -> null
                            LockState.UNLOCKED -> if (getUi().useAlternateBackground()) {
                                ProLockedBackground(this@PurchaseProActivity)
                            } else {
                                SubscriptionBackground(this@PurchaseProActivity)
                            }
                            LockState.LOCKED -> ProLockedBackground(this@PurchaseProActivity)
                        }
                        purchaseController?.onCreateSuspend()
                        purchaseController?.onResume()
                    }
                    
                    presenter = createPresenterFor(currentState)
                }
            }
            // Runs outside the lock and on every job, so the current sheet is bound again even
            // when the state did not change.
            presenter?.bindContent()
        }
    }

    private fun createPresenterFor(state: PurchaseState): PurchaseSheet? = when (state) {
        PurchaseState.LOADING -> LoadingSheet(this)
        PurchaseState.AVAILABLE -> PurchaseDisplay(this)
        PurchaseState.PURCHASING -> PurchasingSheet(this)
        PurchaseState.PENDING -> PendingSheet(this)
        PurchaseState.VERIFYING -> VerificationWaitSheet(this)
        // PURCHASED and NONE show no sheet, and any other unlisted value throws
        // SwitchCaseException.
        PurchaseState.PURCHASED, PurchaseState.NONE -> null
        PurchaseState.CANCELED -> CanceledSheet(this)
        PurchaseState.ERROR -> ErrorSheet(this)
        PurchaseState.NETWORK_ERROR -> NetworkErrorSheet(this)
        PurchaseState.NOT_SUPPORTED -> NotSupportedSheet(this)
        else -> throw SwitchCaseException(state.toString())
    }

    /**
     * Only PURCHASED unlocks, and every other state, NONE included, maps to LOCKED. For example,
     * PURCHASED gives UNLOCKED, which builds a SubscriptionBackground unless the host asks for the
     * alternate background.
     */
    private fun mapToLockState(state: PurchaseState): LockState = when (state) {
        PurchaseState.LOADING,
        PurchaseState.AVAILABLE,
        PurchaseState.PURCHASING,
        PurchaseState.PENDING,
        PurchaseState.VERIFYING -> LockState.LOCKED
        PurchaseState.PURCHASED -> LockState.UNLOCKED
        else -> LockState.LOCKED
    }

    override suspend fun waitToClose() {
        stateJob?.join()
    }

    /**
     * NONE serves only as the starting value, since mapToLockState never returns it.
     */
    enum class LockState {
        NONE,
        UNLOCKED,
        LOCKED
    }

    companion object {

        /**
         * Builds an explicit intent that opens this screen from the given context.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PurchaseProActivity::class.java)
        }
    }

}

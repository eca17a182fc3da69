/*
 * Shows a purchase status sheet at the bottom of the activity's root view and animates it. The
 * constructor inflates the layout, adds it invisibly and waits for the first layout pass. That
 * pass slides the sheet up with a spring and tells the activity its height. After a pause, it may
 * start an endless elevation pulse on `statusView`. Subclasses fill the sheet through
 * `bindContent` and `bindStatus`. Callers remove the sheet with the suspending `animateOut`.
 */
package app.weather

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.purchase.PurchaseConfig
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.purchase.ui.HelpLinkClickListener
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The layout must contain `header_text_view`, `button_primary` and `button_secondary`, because
 * `init` looks all three up.
 */
abstract class PurchaseSheet(
    private val activity: PurchaseActivity,
    @LayoutRes layoutId: Int = R.layout.purchase_sheet_status,
) : ViewTreeObserver.OnGlobalLayoutListener, InsetsHelper.Listener {

    protected val ui: BaseActivity
    protected val context: Context
    protected val purchaseManager: PurchaseManager
    protected val purchaseConfig: PurchaseConfig
    private val container: ViewGroup
    protected val sheetView: ViewGroup
    protected val headerTextView: TextView
    protected val primaryButton: TextView
    protected val secondaryButton: TextView
    /**
     * The loading views are looked up only on first access, so a layout without them works as long
     * as no subclass reads `loadingTextView` or `loadingAnimationView`.
     */
    private val loadingTextViewLazy = LauncherUtil.toLazy { sheetView.findViewById<TextView>(R.id.loading_text_view) }
    private val loadingAnimationViewLazy = LauncherUtil.toLazy { sheetView.findViewById<View>(R.id.loading_animation_view) }
    private val sheetAnimator: SpringAnimation

    /**
     * Subclasses override this to choose the view that gets the elevation pulse; null skips the
     * highlight.
     */
    protected open val statusView: TextView? = null
    protected val loadingTextView: TextView
        get() = loadingTextViewLazy.value
    protected val loadingAnimationView: View
        get() = loadingAnimationViewLazy.value
    /**
     * Kept so `refreshHighlight` can restart the pulse on the same view.
     */
    private var highlightView: TextView? = null

    // Slides the sheet down below the container and stops the highlight animation.
    private fun slideOut() {
        // A translation equal to the container height puts the sheet's top at the container's
        // bottom edge.
        sheetAnimator.animateToFinalPosition(container.height.toFloat())
        elevationAnimator?.cancel()
    }

    abstract fun bindContent()

    /** Tells [headerRes] over a button [primaryRes] that the screen's host answers and one [secondaryRes] to the help (0: none). */
    protected fun bindStatus(headerRes: Int, primaryRes: Int, secondaryRes: Int = 0) {
        headerTextView.visibility = View.VISIBLE
        headerTextView.setText(headerRes)
        primaryButton.visibility = View.VISIBLE
        primaryButton.setText(primaryRes)
        // The handler is looked up through `activity.getUi()` at click time, not at bind time.
        primaryButton.setOnClickListener { activity.getUi().onPrimaryClick() }
        if (secondaryRes != 0) {
            secondaryButton.visibility = View.VISIBLE
            secondaryButton.setText(secondaryRes)
            secondaryButton.setOnClickListener(HelpLinkClickListener(activity))
        }
    }

    /**
     * Stays null until `startElevationAnimation` has run once.
     */
    private var elevationAnimator: SpringAnimation? = null

    init {
        ui = activity.uiController
        context = ui
        purchaseManager = activity.purchaseManager
        purchaseConfig = purchaseManager.purchaseConfig
        container = ui.rootView
        // `attachToRoot` is false here; the view is attached explicitly below, after the animator
        // exists.
        sheetView = ui.layoutInflater.inflate(layoutId, container, false) as ViewGroup
        headerTextView = sheetView.findViewById(R.id.header_text_view)
        primaryButton = sheetView.findViewById(R.id.button_primary)
        secondaryButton = sheetView.findViewById(R.id.button_secondary)
        sheetAnimator = SpringAnimation(sheetView, SpringAnimation.TRANSLATION_Y).apply {
            configure(150f)
        }
        container.addView(sheetView)
        // The sheet stays hidden until its height is known.
        sheetView.visibility = View.INVISIBLE
        // The listener fires after measurement, so `onGlobalLayout` sees the real
        // `sheetView.height`.
        sheetView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Returning `CONSUMED` stops window insets from reaching the sheet's children.
        ViewCompat.setOnApplyWindowInsetsListener(sheetView) { _, _ -> WindowInsetsCompat.CONSUMED }
    }

    private fun animateIn() {
        ui.lifecycleScope.launch {
            val textView = statusView
            val highlighted = purchaseManager.isHighlightEnabled()
            // A highlighted sheet starts the status view at elevation 0, so the pulse rises from
            // flat.
            textView?.elevation =
                if (highlighted) 0f else ThemeUtils.getDimension(ui, R.dimen.elevation_purchase_button_highlighted)
            sheetView.y = container.height.toFloat()
            sheetView.visibility = View.VISIBLE
            // Example: with a container of 2000 px and a sheet of 600 px, the target is 1400.
            sheetAnimator.animateToFinalPosition((container.height - sheetView.height).toFloat())
            sheetAnimator.awaitSpringEndOrCancel()
            // A 400 ms pause separates the slide-in from the start of the pulse.
            delay(400L)
            if (textView != null && highlighted) {
                highlightView = textView
                startElevationAnimation(textView)
            }
        }
    }

    /**
     * Suspends until the spring settles, then detaches the sheet from the container.
     */
    open suspend fun animateOut() {
        slideOut()
        sheetAnimator.awaitSpringEnd()
        container.removeView(sheetView)
    }


    // Undamped spring: keeps pulsing the elevation until cancelled.
    private fun startElevationAnimation(view: View) {
        elevationAnimator = SpringAnimation(
            view,
            ActivityLaunchUtil.elevation(),
            0f,
        ).apply {
            setSpring(SpringForce(0f).apply {
                setStiffness(5f)
                // A damping ratio of 0 makes the spring oscillate around its final position until
                // it is cancelled.
                setDampingRatio(0f)
            })
            // The start velocity scales with screen density; for example, a density of 3 gives 15.
            setStartVelocity(ThemeUtils.getDensity(ui) * 5f)
            animateToFinalPosition(ui.resources.getDimension(R.dimen.elevation_purchase_button_highlighted))
        }
    }

    fun refreshHighlight() {
        val elevationAnimator = elevationAnimator
        // The pulse restarts only if one was started before and has since stopped, for example
        // after `stopAnimation`.
        if (elevationAnimator != null && !elevationAnimator.isRunning) {
            highlightView?.let(::startElevationAnimation)
        }
    }

    fun stopAnimation() {
        elevationAnimator?.cancel()
    }

    override fun onGlobalLayout() {
        // The listener is removed first, so later layout passes don't replay the entrance.
        sheetView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        animateIn()
        activity.setHighlight(sheetView.height)
    }

    /**
     * Inset changes are ignored.
     */
    override fun onInsetsChanged(insets: InsetsHelper) {

    }

    companion object
}

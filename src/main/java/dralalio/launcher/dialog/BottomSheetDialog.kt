/*
 * Shows dialog content as a Material bottom sheet over a dimming view, and adds both to the host's
 * root view when the dialog is built. The sheet starts hidden. On the first layout, window-insets
 * listeners set its margins and call settleSheet, which opens it expanded or collapsed. The
 * behavior callback ties the dim alpha to the slide offset and requests dismissal once the sheet
 * is hidden. dismiss stops any further settling, then removes both views when hiding finishes.
 */
package dralalio.launcher.dialog

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.weather.hideBottomSheet
import app.weather.setWindowInsetsListener
import dralalio.launcher.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class BottomSheetDialog<out DM : DialogModel>(host: DialogHost, model: DM, private val layoutResId: Int)
    : BaseDialog<DM>(host, model), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set by dismiss so that inset callbacks arriving during the hide animation cannot pull the
     * sheet back open.
     */
    private var dismissing: Boolean = false

    val dimView: DialogDismissView = layoutInflater.inflate(R.layout.dialog_background_dimm, host.rootView, false) as DialogDismissView
    /**
     * Initialised after dimView, so the dim is added to the root first and draws beneath the
     * container; a tap landing on the container itself requests dismissal.
     */
    private val sheetRoot = run {
        val container = layoutInflater.inflate(R.layout.dialog_sheet_root, host.rootView, false) as ViewGroup
        host.rootView.addView(dimView)
        host.rootView.addView(container)
        dimView.alpha = 0f
        container.setOnClickListener { requestDismiss() }
        container
    }

    fun getSheet(): ViewGroup = sheet
    private val sheet: ViewGroup

    private val sheetBehavior: BottomSheetBehavior<View>

    /**
     * True from construction until the first callback state other than SETTLING; after that, no
     * layer switching happens.
     */
    private var transitioning: Boolean

    final override fun getSheetRoot(): ViewGroup {
        return sheetRoot
    }

    protected open fun onTransitionEnd() {
        sheet.setLayerType(View.LAYER_TYPE_NONE, null)
        dimView.setLayerType(View.LAYER_TYPE_NONE, null)
        transitioning = false
    }

    protected open fun onSheetStateChanged(bottomSheet: View, @BottomSheetBehavior.State newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            requestDismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        dismissing = true
        hideBottomSheet(sheetBehavior) {
            removeViews()
        }
    }

    protected open fun removeViews() {
        activity.rootView.removeView(sheetRoot)
        activity.rootView.removeView(dimView)
    }

    override fun getLayoutResId(): Int = layoutResId

    init {
        sheet = createContainer()
        transitioning = true
        sheetBehavior = BottomSheetBehavior.from<View>(sheet)
        // Starts hidden so that settleSheet, which acts only on HIDDEN or SETTLING, can later
        // animate it open.
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                this@BottomSheetDialog.onSlide(bottomSheet, slideOffset)
                // Negative offsets run from collapsed toward hidden, so an offset of -0.25 gives
                // alpha 0.75 and -1 gives 0; at or above collapsed the dim stays opaque.
                dimView.alpha = if (slideOffset < 0f) 1f + slideOffset else 1f
            }

            override fun onStateChanged(bottomSheet: View, @BottomSheetBehavior.State newState: Int) {
                onSheetStateChanged(bottomSheet, newState)
                if (transitioning) {
                    when (newState) {
                        BottomSheetBehavior.STATE_SETTLING -> {
                            getSheet().setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            dimView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        }
                        else -> onTransitionEnd()
                    }
                }
            }

        })

        val viewObserver = getSheet().viewTreeObserver
        viewObserver.addOnGlobalLayoutListener(this)
    }

    protected open fun onSlide(view: View, slideOffset: Float) {
    }

    final override fun onGlobalLayout() {
        // Removed on the first call so the inset listeners below are installed only once.
        sheet.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Keep the sheet root below the status bar
        sheetRoot.setWindowInsetsListener { view, insets, initPad, initRelPad ->
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // With initRelPad.top of 0 and a 24px status-bar inset, the top margin becomes 24.
            params.topMargin = initRelPad.top + insets.systemWindowInsetTop
            view.layoutParams = params
            settleSheet(shouldSettle())
        }
        // Pad the sheet content above the navigation bar
        getSheetView().setWindowInsetsListener { view, insets, initPad, initRelPad ->
            val bottom = initPad.bottom + insets.systemWindowInsetBottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        }
    }

    protected open fun getSheetView(): View {
        return sheet
    }

    @SuppressLint("SwitchIntDef")
    private fun settleSheet(shouldSettle: Boolean) {
        if (dismissing) return
        // Other states, such as COLLAPSED or DRAGGING, are left where the user put them.
        when (sheetBehavior.state) {
            BottomSheetBehavior.STATE_SETTLING, BottomSheetBehavior.STATE_HIDDEN -> {
                sheetBehavior.state = if (shouldSettle) BottomSheetBehavior.STATE_EXPANDED
                else BottomSheetBehavior.STATE_COLLAPSED
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                dimView.alpha = 1f
            }
        }
    }

    /**
     * Returning false makes settleSheet open the sheet collapsed instead of expanded.
     */
    protected open fun shouldSettle() = true

    override fun onDismissed() {
    }
}

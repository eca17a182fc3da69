/*
 * Drives the home screen's search bar. Title states from the fab icon controller are mirrored into
 * the text field, which is enabled and focused when the state is editable. Each text change is
 * forwarded to the current search or custom-icon-search screen, and the IME search action submits.
 * The bar shows only while a state is present and the list is not collapsed, and it slides in or
 * out whenever either condition flips. The presenter listens to the recycler view's scrolling only
 * while the state carries a scroll threshold.
 */
package dralalio.launcher.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dralalio.launcher.R

import app.weather.LayoutState
import app.weather.ScreenConfig
import common.SearchScreen
import app.weather.TitleState
import app.weather.onEditorActionId

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.CustomIconSearch
import dralalio.launcher.settings.SearchSettings
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.AnimationListenerAdapter
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.DrawableUtils.Tinter

class SearchBarPresenter(private val activity: HomeActivity, private val app: LauncherContext, private val recyclerView: RecyclerView) : RecyclerView.OnScrollListener() {

    /**
     * Item position taken from the state's scrollThreshold, where null means the bar never
     * collapses. With a threshold of 3, a first visible item of 1 collapses the bar and a first
     * visible item of 5 shows it.
     */
    private var scrollTarget: Int? = null

    private val toolbarBox = activity.rootView.findViewById<View>(R.id.toolbar_box)
    private val searchField = activity.rootView.findViewById<AppCompatEditText>(R.id.toolbar_text)

    private val settings: SearchSettings by LauncherUtil.unsafeLazy { SearchSettings(activity, app) }

    /**
     * True while a non-null TitleState is applied.
     */
    private var active = false
    private var collapsed = false

    init {
        searchField.typeface = app.fonts.fontSet.select(true, false)

        // The observer is bound to the activity's lifecycle, so states stop arriving once the
        // activity is gone.
        app.fabIconController.titleLiveData.observe(activity, Observer { applyState(it) })

        // Leaving the field closes search only when nothing was typed, so a pending query keeps
        // the search open.
        searchField.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (searchField.text.isNullOrEmpty()) {
                    activity.closeSearch()
                }
            }
        }
        searchField.onEditorActionId(EditorInfo.IME_ACTION_SEARCH) {
            runSearch()
        }

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            // This also fires for setText calls made by applyState, so state updates reach the
            // screen as queries too. Screen types other than the two handled here ignore the text.
            override fun afterTextChanged(editable: Editable) {
                val query = editable.toString()

                if (activity.isDestroyed) {
                    return
                }

                val screen = app.screens.currentScreen()
                when (screen.type) {
                    ScreenConfig.SEARCH -> (screen as SearchScreen).updateQuery(query)
                    ScreenConfig.CUSTOM_ICON_SEARCH -> (screen as CustomIconSearch).startSearch(query)
                    else -> Unit
                }
            }
        })
    }

    private fun runSearch() {
        val searchText = searchField.text?.toString() ?: ""
        // Outside the SEARCH state, pressing the IME search key does nothing.
        if (app.screens.currentState != ScreenConfig.SEARCH) {
            return
        }
        // Queries starting with '/' are offered to the settings first
        if (!TextUtils.isEmpty(searchText) && searchText[0] == '/') {
            if (settings.handleCommand(searchText.substring(1))) {
                return
            }
        }
        app.screens.onSearchSubmitted(activity.actionContext())
    }

    private fun updateCollapsed() {
        // This requires a LinearLayoutManager. The animation starts only when the value changes,
        // so repeated scroll callbacks don't restart it.
        val requestedCollapsed = scrollTarget != null && (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < scrollTarget!!
        if (requestedCollapsed != collapsed) {
            collapsed = requestedCollapsed
            animateToolbar()
        }
    }

    private fun applyState(state: TitleState?) {
        if (state != null) {
            if (state.isEditable) {
                // Skipping an identical setText avoids re-running the text watcher and resetting
                // the cursor while the user types.
                if (searchField.text?.toString() != state.title) {
                    searchField.setText(state.title)
                }
            } else {
                searchField.setText(state.title)
            }
        }

        val editable = state?.isEditable ?: false
        searchField.isEnabled = editable

        val hasState = state != null
        // The bar animates only when a state appears or disappears, not on every new title.
        if (active != hasState) {
            active = hasState
            animateToolbar()
        }

        if (editable) {
            // The field is focused and the keyboard shown only on gaining focus, not on every
            // update.
            if (!searchField.hasFocus()) {
                searchField.requestFocus()
                activity.inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        scrollTarget = state?.scrollThreshold
        if (scrollTarget != null) {
            recyclerView.addOnScrollListener(this)
            updateCollapsed()
        } else {
            // This removes every scroll listener on the recycler view, not only this presenter.
            // With a null target, updateCollapsed resolves to not collapsed.
            recyclerView.clearOnScrollListeners()
            updateCollapsed()
        }
    }

    private fun animateToolbar() {
        // The activity is notified before the animation, and it may read shouldShowToolbar.
        activity.onToolbarVisibilityChanged()
        if (shouldShowToolbar()) {
            // The bar slides from fully above its own bottom edge to its resting place over 300
            // ms.
            val slideDown = TranslateAnimation(0f, 0f, -toolbarBox.bottom.toFloat(), 0f)
            slideDown.duration = 300
            slideDown.interpolator = ActivityLaunchUtil.enterInterpolator()
            toolbarBox.startAnimation(slideDown)
            toolbarBox.visibility = View.VISIBLE
            searchField.visibility = View.VISIBLE
        } else if (toolbarBox.visibility == View.VISIBLE) {
            val slideUp = TranslateAnimation(0f, 0f, 0f, -toolbarBox.bottom.toFloat())
            slideUp.duration = 250
            slideUp.interpolator = ActivityLaunchUtil.exitInterpolator()
            slideUp.setAnimationListener(object : AnimationListenerAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    if (!activity.isDestroyed) {
                        toolbarBox.visibility = View.INVISIBLE
                    }
                }
            })
            toolbarBox.startAnimation(slideUp)
        }
    }

    fun getToolbarBox() = toolbarBox

    fun updateToolbarHeight() {
        val params = toolbarBox.getLayoutParams()
        // The height comes from the insets helper, so the bar tracks the current window insets.
        params.height = app.insetsHelper.toolbarHeight()
        toolbarBox.setLayoutParams(params)
    }

    fun shouldShowToolbar(): Boolean {
        return active && !collapsed
    }

    fun applyTheme(colors: LayoutState) {
        Tinter.tint(colors.accentColor, searchField)
        searchField.setTextColor(colors.textColor)
        searchField.setHintTextColor(colors.hintColor)
        // The bar's fill is the wallpaper's colour, on which the typed text stands out whatever the theme's text colour.
        toolbarBox.setBackgroundColor(colors.backgroundColor)
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        // Every scroll step recomputes the collapse state against the threshold.
        updateCollapsed()
    }

}

package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.weather.ActionEvent
import app.weather.DeviceFlags
import app.weather.GestureNavigator
import app.weather.HomeActivityEventHandler
import app.weather.InsetsHelper
import app.weather.ItemBinder
import app.weather.ItemInfo
import app.weather.ScreenConfig
import app.weather.LocaleIntentValidator
import app.weather.SideMenuController
import app.weather.StringUtils
import app.weather.ThemeUtils
import app.weather.WindowTokenHelper
import dralalio.launcher.R
import dralalio.launcher.dialog.NavTarget
import dralalio.launcher.purchase.PurchaseFlags
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.FeatureFlags
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.weather.HomeEvent

class HomeActivity : ImmersiveLauncherActivity(),
    ViewTreeObserver.OnGlobalLayoutListener, View.OnApplyWindowInsetsListener,
    PurchaseManager.PurchaseListener,
    SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnLayoutChangeListener {
    lateinit var rootLayout: ViewGroup
    val viewCache = ViewCache()


    lateinit var touchController: ItemBinder

    private lateinit var homeController: HomeActivityEventHandler
    private lateinit var insetsHelper: InsetsHelper
    lateinit var sideMenuController: SideMenuController
        private set
    private lateinit var scrollbarHandle: ScrollbarHandle
    lateinit var scrollbarController: ScrollbarController
    private lateinit var scrollView: ScrollbarView
    private lateinit var searchBarPresenter: SearchBarPresenter
    private lateinit var topScrim: View
    private lateinit var bottomScrim: View
    private lateinit var topGuideline: Guideline
    private lateinit var bottomGuideline: Guideline
    private lateinit var fab: FloatingActionButton


    private var hasWindowFocus: Boolean = false
    private var layoutReady: Boolean = false
    private var statusBarForced: Boolean = false


    private fun updateLayoutInsets() {
        val statusInset = insetsHelper.statusBarHeight
        val navInset = insetsHelper.navBarHeight

        val topGuideLp = topGuideline.layoutParams as ConstraintLayout.LayoutParams
        if (topGuideLp.guideBegin != statusInset) {
            topGuideLp.guideBegin = insetsHelper.statusBarHeight
            topGuideline.setLayoutParams(topGuideLp)
        }

        val bottomGuideLp = bottomGuideline.layoutParams as ConstraintLayout.LayoutParams
        if (bottomGuideLp.guideEnd != navInset) {
            bottomGuideLp.guideEnd = insetsHelper.navBarHeight
            bottomGuideline.setLayoutParams(bottomGuideLp)
        }

        val scrimHeightTarget = (8.0f * insetsHelper.density).toInt() + navInset
        val scrimHeight = scrimHeightTarget.coerceAtMost(insetsHelper.screenHeight)
        val topScrimHeightTarget = (statusInset * 2.5).toInt()
        val topScrimHeight = topScrimHeightTarget.coerceAtMost(insetsHelper.topInset)
        touchController.setInsets(statusInset, scrimHeight)

        topScrim.layoutParams.height = topScrimHeight
        topScrim.layoutParams = topScrim.layoutParams

        val showBottomScrim = navInset > ThemeUtils.getDimensionPx(this, R.dimen.max_gesture_nav_bar_size)
        bottomScrim.visibility = if (showBottomScrim) View.VISIBLE else View.GONE
        if (showBottomScrim) {
            bottomScrim.layoutParams.height = scrimHeight
            bottomScrim.layoutParams = bottomScrim.layoutParams
        }

        scrollView.setPadding(
            (1.5f * statusInset).toInt(),
            if (showBottomScrim) scrimHeight else 0,
        )
        insetsHelper.setViewHeight(rootLayout.height)
        searchBarPresenter.updateToolbarHeight()
        updateClipBounds()
        rootLayout.requestLayout()
        rootLayout.invalidate()
    }

    private fun updateStatusBarVisibility() {
        val hideStatusBar = core.getPrefs().getBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", false) &&
            core.purchaseManager.purchaseFlags().isPremium
        setStatusBarHidden(hideStatusBar || statusBarForced)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews() {
        rootLayout = findViewById(R.id.root_view)
        scrollView = rootLayout.findViewById(R.id.scroll_view)
        scrollbarHandle = rootLayout.findViewById(R.id.scrollbar_handle)
        val recyclerView: RecyclerView = scrollView.findViewById(R.id.recycler_view)
        fab = rootLayout.findViewById(R.id.large_fab)

        topGuideline = rootLayout.findViewById(R.id.guideline_top)
        bottomGuideline = rootLayout.findViewById(R.id.guideline_bottom)

        val gestureDetector = GestureNavigator(this, object : GestureDetector.OnGestureListener {
            override fun onDown(motionEvent: MotionEvent): Boolean = false
            override fun onShowPress(motionEvent: MotionEvent) = Unit

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (velocityY < 0 && -velocityY > Math.abs(velocityX) && !isDestroyed) {
                    return core.screens.onSwipeUp(fab)
                }
                return false
            }

            override fun onLongPress(motionEvent: MotionEvent) {
                core.screens.onLongPress(fab)
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float) = false
            override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                if (!isDestroyed) {
                    core.screens.onTap(fab)
                }
                return true
            }
        })
        gestureDetector.setEnabled(true)
        fab.setOnTouchListener { _, event -> gestureDetector.onTouch(event) }

        bottomScrim = rootLayout.findViewById(R.id.scrim_view_bottom)
        topScrim = rootLayout.findViewById(R.id.scrim_view_top)
        this.setTopAndBottomViews(topScrim, bottomScrim)
        searchBarPresenter = SearchBarPresenter(this, core, recyclerView)
        touchController = ItemBinder(core, recyclerView, scrollView, scrollbarHandle, searchBarPresenter)
    }

    private fun setRotationAllowed(allow: Boolean) {
        requestedOrientation = if (allow) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
    }


    private fun handleLauncherIntent(intent: Intent) {
        val extras = CloseAppInfo.fromIntent(intent)
        if (extras != null) {
            dismissCloseAnimations()
            CloseAppAnimationView.show(this, extras)
        }
    }

    private fun observeViewModels() {
        val scrollbar = core.scrollbar
        scrollbar.sectionsData.observe(this, Observer { sections ->
            if (sections != null) scrollbarController.setSections(sections)
        })
        scrollbar.visible.observe(this, Observer { visible ->
            if (visible != null) scrollbarController.updateVisibility(visible)
        })

        core.fabIconController.bindTo(this, fab)

        core.styleHelper.getThemeLiveData().observe(this, Observer { state ->
            if (state != null) {
                scrollbarController.setModel(state)
                searchBarPresenter.applyTheme(state)
                core.fabIconController.applyTint(fab, state)
            }
        })

        lifecycleScope.launch {
            core.homeEvents.getSearchShown().collect {
                touchController.setSearchEnabled(it)
            }
        }

        lifecycleScope.launch {
            core.homeEvents.getActionEvents().collect {
                when (it) {
                    ActionEvent.SCROLL_TO_TOP -> touchController.scrollToTop()
                    ActionEvent.BLOCK_TOUCH_INTERCEPTION -> touchController.setBlocked(true)
                    ActionEvent.ALLOW_TOUCH_INTERCEPTION -> touchController.setBlocked(false)
                    ActionEvent.LAUNCH_SETTINGS -> {
                        if (!core.getPrefs().getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {
                            core.getPrefs().edit {
                                putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true)
                            }
                        }
                        core.eventLogger.logEvent("hsi_open_settings")
                        startActivity(Intent(this@HomeActivity, SettingsActivity::class.java))
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
                    }
                    ActionEvent.SCROLL_CANCEL -> scrollbarController.endDrag(false)
                    ActionEvent.SMOOTH_SCROLL_TO_TOP -> scrollbarController.scrollToTop()
                    ActionEvent.SCROLL_RECYCLER_VIEW_CANCEL -> scrollbarController.cancelScroll()
                    ActionEvent.HIDE_STATUS_BAR -> updateStatusBar(true, false)
                    ActionEvent.PEEK_STATUS_BAR -> updateStatusBar(false, false)
                    ActionEvent.SCROLL_TO_ITEM_INFO -> core.scrollbar.restoreTarget(scrollbarController)
                    else -> Unit
                }
            }
        }

        lifecycleScope.launchWhenResumed {
            core.homeEvents.getRecreateEvents().collect {
                when (it) {
                    HomeEvent.RECREATE_HOME_ACTIVITY -> recreateWithFade()
                    else -> Unit
                }
            }
        }
    }

    fun getItemView(itemInfo: ItemInfo): View? {
        if (!core.purchaseManager.purchaseFlags().isPremium) {
            return null
        }
        return touchController.getItemView(itemInfo)
    }

    override val rootView: ViewGroup get() = rootLayout

    fun dismissCloseAnimations() {
        val root = this.rootLayout
        for (i in root.childCount - 1 downTo 0) {
            val child = root.getChildAt(i)
            if (child is CloseAppAnimationView) {
                child.setAnimating(false)
            }
        }
    }
    override val target: NavTarget get() = NavTarget.HOME

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        if (!isDestroyed && insetsHelper.onInsetsChanged(insets) && layoutReady) {
            updateLayoutInsets()
        }
        return insets
    }

    override val systemUiFlags: Int get() {
        return if (statusBarForced) View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION else View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    override fun onAttachedToWindow() {
        WindowTokenHelper.getWindowToken(this)?.let {
            core.styleHelper.resetWallpaperOffsets(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        core.uiController.attach(this)

        DrawableUtils.setResources(this.resources)
        setRotationAllowed(resources.getBoolean(R.bool.allow_rotation) || DeviceFlags.isTablet())
        setTheme(core.styleHelper.getHomeThemeRes())
        setContentView(R.layout.home_activity)
        homeController = HomeActivityEventHandler(this, core)
        insetsHelper = core.insetsHelper
        bindViews()
        scrollbarController = touchController.getScrollbarController()
        sideMenuController = SideMenuController(core, this)
        insetsHelper.attach(scrollbarController, false)
        rootLayout.setOnApplyWindowInsetsListener(this)
        rootLayout.addOnLayoutChangeListener(this)
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(this)

        observeViewModels()
        core.getPrefs().registerOnSharedPreferenceChangeListener(this)
        core.purchaseManager.addListener(this, false)
        core.taskerIntentHandler.setListener(core)
        updateStatusBarVisibility()
        homeController.onCreate()

        core.screens.getObservers().observe(this, Observer { it.onFinish(this); finish() })

        if (StringUtils.equals(intent.action, "com.twofortyfouram.locale.intent.action.EDIT_SETTING")
            && !LocaleIntentValidator.dropUnreadableExtras(intent)) {
            core.taskerIntentHandler.handleIntent(this)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        core.uiController.detach(this)
        touchController.onDestroy()
        core.getPrefs().unregisterOnSharedPreferenceChangeListener(this)
        core.purchaseManager.removeListener(this)
        insetsHelper.detach(scrollbarController)
        homeController.onDestroy()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        if (FeatureFlags.enabled) {
            dismissCloseAnimations()
        }
    }

    override fun onGlobalLayout() {
        rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        this.layoutReady = true
        if (this.isDestroyed) {
            return
        }
        updateLayoutInsets()
        WindowTokenHelper.getWindowToken(this)
            ?.let { core.styleHelper.resetWallpaperOffsets(it) }
    }

    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (!this.layoutReady) {
            return
        }
        if (top != oldTop || bottom != oldBottom) {
            updateLayoutInsets()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!StringUtils.equals("android.intent.action.MAIN", intent.action)) return
        if (FeatureFlags.enabled) {
            handleLauncherIntent(intent)
        }
        intent.categories?.let { categories ->
            if (categories.contains("android.intent.category.HOME")) {
                homeController.onHomePressed(
                    this, hasWindowFocus && (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                )
            } else if (categories.contains("android.intent.category.LAUNCHER")) {
                homeController.onMenuPressed()
            }
        }
    }

    override fun onPause() {
        core.flowStarter.sendScreenState(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        core.flowStarter.sendScreenState()
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?, key: String?
    ) {
        if (StringUtils.equals(key, "dralalio.launcher.key.HIDE_STATUS_BAR")) {
            updateStatusBarVisibility()
        }
    }

    override fun onStart() {
        super.onStart()
        scrollView.onStart()
        homeController.onStart()
    }

    override fun onStop() {
        super.onStop()
        homeController.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hasWindowFocus = hasFocus
    }

    override fun onPurchaseChanged(extras: PurchaseFlags) {
        updateStatusBarVisibility()
    }

    override fun handleBackPress(): Boolean {
        if (super.handleBackPress()) {
            return true
        }
        homeController.onBackPressed()
        return true
    }

    fun setStatusBarForced(force: Boolean) {
        statusBarForced = force
        setLowProfile(force)
        updateStatusBarVisibility()
    }

    fun updateClipBounds() {
        var rect: Rect? = null
        if (searchBarPresenter.shouldShowToolbar()) {
            val toolbarBox = searchBarPresenter.getToolbarBox()
            val top = (toolbarBox.y + toolbarBox.height / 2.0f).toInt()
            rect = Rect(0, top, scrollView.width, scrollView.height)
        }
        scrollView.setClipBounds(rect)
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!core.uiController.dispatchActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        core.uiController.dispatchPermissionsResult(this, requestCode, permissions, grantResults)
    }

    // After a peek the status bar is hidden again as the settings want ([hidden]); a peek shows it unless [forced].
    private fun updateStatusBar(hidden: Boolean, forced: Boolean) {
        if (hidden) updateStatusBarVisibility() else setStatusBarHidden(forced)
    }

    /** Recreates the activity (new theme or font) behind a fade of its content. */
    private fun recreateWithFade() {
        rootLayout.animate().alpha(0f).setDuration(150L).withEndAction {
            if (!isDestroyed) recreate()
        }
    }

    /** The search field was left empty: the list goes back from the search. */
    fun closeSearch() {
        inputMethodManager.hideSoftInputFromWindow(rootLayout.windowToken, 0)
        if (core.screens.currentState == ScreenConfig.SEARCH) {
            core.screens.handleBack()
        }
    }

    /** The toolbar was shown or hidden: the list's clip and scroll offset follow it. */
    fun onToolbarVisibilityChanged() {
        insetsHelper.setToolbarVisible(searchBarPresenter.shouldShowToolbar())
        updateClipBounds()
    }

    /** The view that items opened from the search are launched from. */
    fun actionContext(): View = searchBarPresenter.getToolbarBox()
}

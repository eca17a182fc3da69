package dralalio.launcher.scrollbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.SwitchCaseException
import app.weather.InsetsHelper
import app.weather.ItemBinder
import app.weather.LayoutState
import kotlin.math.abs
import kotlin.math.pow

class ScrollbarController(
    private val launcher: LauncherContext,
    private val scrollbarView: ScrollbarView,
    private val handle: ScrollbarHandle,
    private val recyclerView: RecyclerView,
    private val itemBinder: ItemBinder
) : InsetsHelper.OnScrollListener {

    private var lastShouldShow = false

    private fun updateAnimator() {
        val shouldShow = (isDragging || forceVisible) && sections.isNotEmpty()
        if (lastShouldShow != shouldShow) {
            lastShouldShow = shouldShow
            if (shouldShow) {
                if (fadeAnimator.isRunning) {
                    fadeAnimator.reverse()
                } else {
                    fadeAnimator.start()
                }
            } else {
                fadeAnimator.reverse()
            }
        }
    }

    private fun findSectionIndex(touchY: Float): Int {
        var count = sections.size
        if (count == 0) return -1

        if (touchY < trackRect.top) return 0

        if (touchY >= trackRect.top + trackRect.height()) {
            count--
        } else {
            count = ((touchY - trackRect.top) / (trackRect.height() / count)).toInt()
        }

        return count
    }

    // Sideways push of a section label, falling off with its distance from the touch point
    private fun computeOffset(distance: Float): Float {
        if (decay == 0.0f || (!isPressAnimating && !isDragging)) return 0.0f
        var computeOffsetAccel =
            2.0.pow((-4 * distance * distance).toDouble() * (1 / decay)).toFloat()
        if (DrawableUtils.Tinter.isLayoutRtl()) {
            computeOffsetAccel = -computeOffsetAccel
        }
        return if (isPressAnimating)
            computeOffsetAccel * blend
        else
            computeOffsetAccel
    }

    private var isPressAnimating: Boolean = false
    private var isDragging: Boolean = false
    private var forceVisible: Boolean = false
    private var visible: Boolean = true

    private var sections: List<SectionManager.SectionEntry> = listOf()

    // ── Layout geometry ──────────────────────────────────────────────────────
    private var viewWidth: Float = 0f          // forwarded from onSizeChanged
    private var trackLeft: Float = 0f
    private var trackRect = RectF()

    // ── Text rendering geometry ──────────────────────────────────────────────
    private var textX: Float = 0f
    private var textY: Float = 0f
    private var lastLabel: String = ""

    // ── Scroll-range geometry (cached, updated on scroll / layout change) ────
    private var targetOffset: Float = 0f
    private var currentOffset: Float = 0f
    private var bottomBound: Float = 0f
    private var maxScrollOffset: Float = 0f
    private var minScrollOffset: Float = 0f
    private var leftZoneEnd: Float = 0f
    private var rightZoneStart: Float = 0f
    private var trackHeight: Float = 0f

    private var scrollExtent: Int = 0

    private var decay: Float = 0.0f
    private var sectionProgress: Float = 0f
    private var sectionSlot: Float = 0f
    private var sectionCount: Int = 0
    private var textOffset: Float = 0f
    private var iconX: Float = 0f
    private var iconY: Float = 0f
    private var currentIcon: Drawable? = null
    private var currentIndex: Int = -1
    private var touchStartX: Float = 0f
    private var touchY: Float = 0f
    private var closestSection: SectionManager.SectionEntry? = null
    private var currentScrollOffset: Float = 0f
    private var scrollState: ScrollState = ScrollState.IDLE

    // ── Animation state ──────────────────────────────────────────────────────
    private var blend: Float = 0f              // drag-start / drag-end blend factor

    // ── Touch state ──────────────────────────────────────────────────────────
    private var lastTouchTime: Long = 0L
    private var previousTouchX: Float = 0f   // X at tap-down (double-tap detection)
    private var previousTouchY: Float = 0f   // Y at tap-down (double-tap detection)

    // ── Resources ────────────────────────────────────────────────────────────
    private val resources = scrollbarView.resources

    private val scrollbar = launcher.scrollbar

    // scrollbar_width – width of the track
    private val scrollbarWidth = resources.getDimension(dralalio.launcher.R.dimen.scrollbar_width)

    // half track width
    private val halfW = scrollbarWidth / 2.0f

    // tile_horizontalMargin – the edge zone on the left side
    private val horizontalMargin = resources.getDimension(dralalio.launcher.R.dimen.tile_horizontalMargin)

    // tile_horizontalMargin_end_combined – the edge zone on the right side
    private val horizontalMarginEnd =
        resources.getDimension(dralalio.launcher.R.dimen.tile_horizontalMargin_end_combined)

    // scrollbar_pressed_offset – slide offset when pressed on the edge
    private val pressedOffset = resources.getDimension(dralalio.launcher.R.dimen.scrollbar_pressed_offset)

    // scrollbar_animation_time_press – duration of both animators
    private val pressAnimTime = resources.getInteger(dralalio.launcher.R.integer.scrollbar_animation_time_press)

    // ViewConfiguration.getScaledDoubleTapSlop() × 0.33 – used for double-tap detection
    private val touchSlop: Float =
        ViewConfiguration
            .get(scrollbarView.context)
            .scaledDoubleTapSlop * 0.33f

    // scrollbar_handle_margin – gap between scrollbar track and handle
    private val handleMargin = resources.getDimension(dralalio.launcher.R.dimen.scrollbar_handle_margin)

    // scrollbar_handle_diameter – handle circle width/height equals the diameter
    private val handleDiameter = resources.getDimension(dralalio.launcher.R.dimen.scrollbar_handle_diameter)
    private val handleRadius = handleDiameter / 2.0f

    // ── TextPaint for the section labels ─────────────────────────────────────
    private val textPaint: Paint = Paint(Paint().apply {
        color = scrollbarView.textColorOnWallpaper
        isAntiAlias = true
        textSize = resources.getDimensionPixelSize(dralalio.launcher.R.dimen.primary_text_size).toFloat()
    }).apply {
        typeface = launcher.fonts.fontSet.select(true, false)
        if (Color.alpha(scrollbarView.textShadowColorOnWallpaper) > 0) {
            setShadowLayer(
                resources.getInteger(dralalio.launcher.R.integer.shadow_radius).toFloat(),
                0f,
                resources.getInteger(dralalio.launcher.R.integer.shadow_dy).toFloat(),
                scrollbarView.textShadowColorOnWallpaper
            )
        }
    }

    // ── Animators ────────────────────────────────────────────────────────────
    // fadeAnimator: drives the track expansion (0 = compact, 1 = expanded)
    private var expansion: Float = 0f

    private val fadeAnimator: ValueAnimator = ValueAnimator
        .ofFloat(0.0f, 1.0f)
        .setDuration(pressAnimTime.toLong())
        .apply {
            addUpdateListener {
                expansion = it.animatedValue as Float
                scrollbarView.invalidate()
            }
        }

    // pressAnimator: drives the blend between target / current scroll offset
    // - Forwards (drag start): blend 0 → 1
    // - Reversed (drag end):   blend 1 → 0
    private val pressAnimator: ValueAnimator =
        ValueAnimator.ofFloat(0f, 1f).setDuration(pressAnimTime.toLong()).apply {
            addUpdateListener {
                blend = it.animatedValue as Float
                applyScrollOffset(true)
                scrollbarView.invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    isPressAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    isPressAnimating = false
                    scrollbarView.invalidate()
                }
            })
        }

    private lateinit var lastSection: ScrollbarSection
    private var iconSize: Float

    fun isInLeftTouchZone(x: Float): Boolean = x <= horizontalMargin

    override fun onScrolled(helper: InsetsHelper) {
        scrollExtent = helper.scrollPosition
        updateSectionGeometry()
    }

    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w.toFloat()
        updateSectionGeometry()
    }

    fun setForceVisible(forceVisible: Boolean) {
        if (this.forceVisible != forceVisible) {
            this.forceVisible = forceVisible
            updateAnimator()
            scrollbarView.invalidate()
        }
    }

    fun setHandleSize(wp: Int, hp: Int) {
        handle.setSize(wp, hp)
    }

    fun isInRightTouchZone(x: Float): Boolean = x >= viewWidth - horizontalMarginEnd

    init {
        iconSize = textPaint.measureText("M") * 1.3333334f
    }

    private var pressedOnEdge: Boolean = false

    private fun setClosestSection(closestSection: SectionManager.SectionEntry?) {
        this.closestSection = closestSection
        handle.setCurrentSection(closestSection?.key)
    }

    private fun updateThumbPosition() {
        handle.x = if (DrawableUtils.Tinter.isLayoutRtl()) {
            trackLeft + trackRect.width() / 2 + currentScrollOffset + handleMargin
        } else {
            trackLeft + trackRect.width() / 2 - currentScrollOffset - handleMargin - handleDiameter
        }
        handle.y = touchY - handleRadius
        handle.invalidate()
    }

    private fun updateScrollOffset() {
        val maxOffset: Float
        val offset: Float
        if (pressedOnEdge) {
            offset = pressedOffset
            maxOffset = offset
        } else {
            offset = pressedOffset + (if (DrawableUtils.Tinter.isLayoutRtl()) touchStartX else (viewWidth - touchStartX))
            maxOffset = viewWidth - halfW - handleMargin - handleDiameter - handleMargin
        }
        currentScrollOffset = offset.coerceAtMost(maxOffset).coerceAtLeast(0.0f)
        decay = currentScrollOffset / viewWidth
    }

    private fun updateTrack(invalidate: Boolean) {
        if (sections.isNotEmpty()) {
            val isRtl = DrawableUtils.Tinter.isLayoutRtl()
            trackRect = RectF(
                if (isRtl) 0.0f else (viewWidth - scrollbarWidth),
                currentOffset,
                if (isRtl) scrollbarWidth else viewWidth,
                currentOffset + trackHeight
            )
            sectionSlot = trackRect.height() / sections.size
            textOffset =
                (sectionSlot - (textPaint.descent() - textPaint.ascent())) / 2
            iconY = (sectionSlot - iconSize) / 2.0f
            iconX = (scrollbarWidth - iconSize) / 2.0f
            trackLeft = trackRect.left
        }
        if (invalidate) scrollbarView.invalidate()
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Replaces the section list and refreshes the geometry. */
    fun setSections(sections: List<SectionManager.SectionEntry>) {
        this.sections = sections
        updateSectionGeometry()
        updateAnimator()
    }

    private fun updateSectionGeometry() {
        if (sections.isNotEmpty()) {
            val scrollPosition = launcher.insetsHelper
            minScrollOffset = scrollPosition.minScroll
            maxScrollOffset = scrollPosition.getMaxScroll()
            bottomBound = scrollPosition.bottomLimit - scrollPosition.bottomPadding
            leftZoneEnd = 36 * scrollPosition.density
            rightZoneStart = viewWidth - leftZoneEnd
            trackHeight = scrollPosition.getTrackHeight(sections.size)
            targetOffset = scrollPosition.computeTargetOffset(
                minScrollOffset.toInt(),
                maxScrollOffset.toInt(),
                trackHeight.toInt()
            )
            if (!isDragging) currentOffset = targetOffset
            updateTrack(true)
        } else {
            scrollbarView.invalidate()
        }
    }

    private fun applyScrollOffset(invalidate: Boolean) {
        if (isDragging) {
            val clamped: Float
            if (touchY < currentOffset) {
                clamped = touchY.coerceAtLeast(minScrollOffset)
                currentOffset = targetOffset * (1.0f - blend) + clamped * blend
                updateTrack(invalidate)
            } else if (touchY > currentOffset + trackHeight) {
                clamped = touchY.coerceAtMost(maxScrollOffset) - trackHeight
                currentOffset = targetOffset * (1.0f - blend) + clamped * blend
                updateTrack(invalidate)
            }
        } else {
            currentOffset = targetOffset * (1.0f - blend) + currentOffset * blend
            updateTrack(invalidate)
        }
    }

    // ── Touch handling ────────────────────────────────────────────────────────

    fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                endDrag(true)
                return false
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> {
                if (this.sections.isEmpty() || !visible) return false
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // Double tap
                    val now = motionEvent.eventTime
                    if (now - this.lastTouchTime <= 300 && abs(motionEvent.x - previousTouchX) <= touchSlop && abs(motionEvent.y - previousTouchY) <= touchSlop) {
                        if (this.launcher.launchHelper.isEnabled()) {
                            this.launcher.screens.onTap()
                            return true
                        }
                    }
                    this.lastTouchTime = now
                    previousTouchX = motionEvent.x
                    previousTouchY = motionEvent.y
                    // Touches in the bottom corners are consumed without starting a drag
                    if (motionEvent.y > this.bottomBound && (motionEvent.x < this.leftZoneEnd || motionEvent.x > this.rightZoneStart)) {
                        return true
                    }
                    this.pressedOnEdge = if (DrawableUtils.Tinter.isLayoutRtl()) {
                        isInRightTouchZone(motionEvent.x)
                    } else {
                        isInLeftTouchZone(motionEvent.x)
                    }
                    isDragging = true
                    updateAnimator()
                    itemBinder.setIntercepting(false)
                    this.scrollbar.onScrollStateChanged(this, true, this.currentIndex)
                    this.touchY = motionEvent.y
                    if (!this.pressAnimator.isRunning) {
                        this.pressAnimator.start()
                    } else {
                        this.pressAnimator.reverse()
                    }
                }
                touchStartX = motionEvent.x
                touchY = motionEvent.y
                if (this.isDragging) {
                    updateScrollOffset()
                    applyScrollOffset(true)
                    val foundIndex = findSectionIndex(motionEvent.y)
                    val currentIndex = this.currentIndex
                    if (currentIndex != foundIndex) {
                        this.currentIndex = foundIndex
                        setClosestSection(this.sections[this.currentIndex])
                        val currentScrollState = this.scrollState
                        if (currentScrollState == ScrollState.IDLE) {
                            this.scrollState = ScrollState.SCROLLED
                            scheduleScrollCheck()
                        } else if (currentScrollState == ScrollState.SCROLLED) {
                            this.scrollState = ScrollState.BLOCKED_SCROLL
                        }
                    }
                    updateThumbPosition()
                    return true
                }
                updateThumbPosition()
                return false
            }
        }
        return false
    }


    /** Shows or hides the scrollbar (hidden on the home screen when the user asks so). */
    fun updateVisibility(visible: Boolean) {
        if (this.visible == visible) return
        this.visible = visible
        if (!visible) endDrag(false)
        scrollbarView.invalidate()
    }

    /** Takes the home theme's colours for the section labels. */
    fun setModel(state: LayoutState) {
        scrollbarView.setColors(state.textColor)
        textPaint.color = scrollbarView.textColorOnWallpaper
        textPaint.setShadowLayer(
            resources.getInteger(dralalio.launcher.R.integer.shadow_radius).toFloat(),
            0f,
            resources.getInteger(dralalio.launcher.R.integer.shadow_dy).toFloat(),
            scrollbarView.textShadowColorOnWallpaper
        )
        scrollbarView.invalidate()
    }

    fun cancelScroll() {
        this.recyclerView.stopScroll()
    }

    fun endDrag(resetAnimation: Boolean) {
        if (!isDragging) return
        this.scrollState = ScrollState.IDLE
        if (resetAnimation) {
            this.pressAnimator.reverse()
        } else {
            // No animation - snap immediately to target
            currentScrollOffset = 0f
            decay = 0f
            currentOffset = targetOffset
            updateTrack(true)
        }
        currentIndex = -1
        setClosestSection(null)
        isDragging = false
        updateAnimator()

        handler.post(object : Runnable {
            override fun run() {
                if (!isDragging) {
                    itemBinder.setIntercepting(true)
                    scrollbar.onScrollStateChanged(this@ScrollbarController, false, currentIndex)
                }
            }
        })
    }

    private val handler = Handler(Looper.myLooper()!!)

    private val postScrollCheck = object : Runnable {
        override fun run() {
            if (scrollState == ScrollState.BLOCKED_SCROLL) {
                scrollState = ScrollState.SCROLLED
                scheduleScrollCheck()
            } else {
                scrollState = ScrollState.IDLE
            }
        }
    }

    private fun scheduleScrollCheck() {
        val currentClosestSection = closestSection
        if (currentClosestSection == null) {
            this.scrollState = ScrollState.IDLE
        } else {
            if (isDragging) {
                scrollbar.onSectionSelected(this, currentClosestSection)
            }
            handler.postDelayed(postScrollCheck, 4 * 16L)
        }
    }

    fun scrollToSection(section: SectionManager.SectionEntry) {
        val layoutManager = (recyclerView.layoutManager as? LinearLayoutManager) ?: return
        layoutManager.scrollToPositionWithOffset(section.index, scrollExtent)
    }

    fun scrollToIndex(index: Int) {
        val layoutManager = (recyclerView.layoutManager as? LinearLayoutManager) ?: return
        layoutManager.scrollToPositionWithOffset(index, scrollExtent)
    }

    fun scrollToTop() {
        val layoutManager = recyclerView.layoutManager ?: return
        layoutManager.smoothScrollToPosition(recyclerView, null, 0)
    }

    // ── Draw ──────────────────────────────────────────────────────────────────

    // Draws each section's label or icon along the track; while dragging, the
    // entries near the touch point are pushed sideways.
    fun draw(canvas: Canvas) {
        if (!visible) return
        if (!isDragging && !forceVisible && !isPressAnimating && !fadeAnimator.isRunning) return

        sectionCount = sections.size
        if (sectionCount == 0) return

        for (index in 0 until sectionCount) {
            sectionProgress = (index + 1).toFloat() / sectionCount
            val currentSection = sections[index].key
            lastSection = currentSection

            if (currentSection is CharKey) {
                val str = currentSection.string
                lastLabel = str
                val f = trackLeft
                val measureText =
                    f + (scrollbarWidth + expansion * ((scrollbarWidth - textPaint.measureText(
                        str
                    )) / 2.0f - scrollbarWidth))

                textX = measureText - computeOffset(
                    sectionProgress - (touchY - trackRect.top + sectionSlot / 2) / trackRect.height()
                ) * currentScrollOffset
                textY = trackRect.top + sectionSlot * index + textOffset - textPaint.ascent()
                canvas.drawText(lastLabel, textX, textY, textPaint)
            } else if (currentSection is DrawableSection) {
                val icon = currentSection.run {
                    getIconForWallpaper(scrollbarView.context, scrollbarView.isDarkWallpaper)
                } ?: continue

                currentIcon = icon
                val f2 = trackLeft
                val measureText2 =
                    f2 + (scrollbarWidth + expansion * (iconX - scrollbarWidth))

                textX = measureText2 - computeOffset(
                    sectionProgress - (touchY - trackRect.top + sectionSlot / 2) / trackRect.height()
                ) * currentScrollOffset
                textY = trackRect.top + sectionSlot * index + iconY
                icon.setBounds(
                    textX.toInt(),
                    textY.toInt(),
                    (textX + iconSize).toInt(),
                    (textY + iconSize).toInt()
                )
                icon.draw(canvas)
            } else {
                throw SwitchCaseException(currentSection.type)
            }
        }
    }

    companion object
}

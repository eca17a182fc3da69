/*
 * Runs a RecyclerView item animator's add and move animations itself using DynamicAnimation
 * objects on each item view, and leaves removes and changes to DefaultItemAnimator. animateAdd and
 * animateMove only set a starting alpha or translation and queue the holder in a pending list.
 * runPendingAnimations then drains those lists into the running lists and animates toward alpha 1
 * and zero translation. Completion callbacks take holders off the running lists and signal that
 * everything is finished once isRunning, which also asks the base class, turns false. endAnimation
 * and endAnimations snap or cancel views and empty all four lists.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.dynamicanimation.animation.DynamicAnimation
import app.weather.forEachItem
import app.weather.getOrCreateAnimation

/**
 * Item animator that fades and slides added items in and animates moved items back into place.
 */
open class SlideItemAnimator(private val slideDistance: Float) : DefaultItemAnimator() {
    /**
     * A holder sits in a pending list from animateAdd or animateMove until runPendingAnimations,
     * then in a running list until its animations end.
     */
    private val pendingAdds = ArrayList<RecyclerView.ViewHolder>()
    private val runningAdds = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<RecyclerView.ViewHolder>()
    private val runningMoves = ArrayList<RecyclerView.ViewHolder>()

    @SuppressLint("RtlHardcoded")
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        holder.itemView.alpha = 0f
        // A positive slideDistance starts the item below its slot, so with 40 it rises 40 px while
        // fading in.
        holder.itemView.translationY = slideDistance
        pendingAdds.add(holder)
        // Returning true makes RecyclerView call runPendingAnimations later to start the queued
        // work.
        return true
    }

    override fun runPendingAnimations() {
        // The base class's own add and move queues stay empty because animateAdd and animateMove
        // are overridden here, so super only runs its queued removes and changes.
        super.runPendingAnimations()
        if (pendingAdds.isNotEmpty()) {
            // Walking backward lets removeAt(i) leave the indices still to visit unchanged, and
            // the list ends empty.
            for (i in (pendingAdds.size - 1) downTo 0) {
                val holder = pendingAdds.removeAt(i)
                startAddAnimation(holder)
            }
        }
        if (pendingMoves.isNotEmpty()) {
            for (i in (pendingMoves.size - 1) downTo 0) {
                val holder = pendingMoves.removeAt(i)
                startMoveAnimation(holder)
            }
        }
    }

    override fun isRunning(): Boolean {
        // Including super.isRunning makes the overall finished signal wait for base-class removes
        // and changes as well.
        return pendingAdds.isNotEmpty() || runningAdds.isNotEmpty() ||
                pendingMoves.isNotEmpty() || runningMoves.isNotEmpty() || super.isRunning()
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int,
        toX: Int, toY: Int
    ): Boolean {
        if (holder == null) return false
        val view = holder.itemView
        // Adding the current translation gives where an interrupted view really appears, so fromY
        // 100 with translationY -20 gives y 80.
        val x = fromX + holder.itemView.translationX.toInt()
        val y = fromY + holder.itemView.translationY.toInt()
        // Any earlier animation on this holder is ended only after its visible position has been
        // read.
        endAnimation(holder)
        val deltaX = toX - x
        val deltaY = toY - y
        // With no distance to cover, the move is reported finished at once, and false means no
        // pending work was queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        if (deltaX != 0) {
            // The negative offset keeps the view at its old spot after layout, and animating to 0
            // slides it home: toY 200 with y 80 gives translationY -120.
            view.translationX = -deltaX.toFloat()
        }
        if (deltaY != 0) {
            view.translationY = -deltaY.toFloat()
        }
        pendingMoves.add(holder)
        return true
    }

    override fun endAnimation(holder: RecyclerView.ViewHolder) {
        // Pending holders are snapped to rest and reported finished, while running ones have their
        // animations cancelled so their completion callbacks can finish them.
        if (pendingAdds.contains(holder)) {
            endPendingAdd(holder)
        }
        if (runningAdds.contains(holder)) {
            endRunningAdd(holder)
        }
        if (pendingMoves.contains(holder)) {
            endPendingMove(holder)
        }
        if (runningMoves.contains(holder)) {
            endRunningMove(holder)
        }
        super.endAnimation(holder)
    }

    override fun endAnimations() {
        // Lists are emptied in bulk by the clear calls below rather than one by one during
        // iteration.
        pendingAdds.forEachItem { endPendingAdd(it, false) }
        runningAdds.forEachItem { endRunningAdd(it, false) }
        pendingMoves.forEachItem { endPendingMove(it, false) }
        runningMoves.forEachItem { endRunningMove(it, false) }
        pendingAdds.clear()
        runningAdds.clear()
        pendingMoves.clear()
        runningMoves.clear()
        super.endAnimations()
    }

    private fun startAddAnimation(holder: RecyclerView.ViewHolder) {
        val alphaAnimation = holder.itemView.getOrCreateAnimation(DynamicAnimation.ALPHA)
        val translationXAnimation = holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_X)
        val translationYAnimation = holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_Y)
        // The callback runs once all three animations end and resets the view only if they were
        // cancelled.
        ActivityLaunchUtil.onAllAnimationsEnd({ canceled ->
            if (canceled) {
                resetView(holder.itemView)
            }
            dispatchAddFinished(holder)
            runningAdds.remove(holder)
            dispatchFinishedWhenDone()
        }, alphaAnimation, translationXAnimation, translationYAnimation)
        alphaAnimation.animateToFinalPosition(1f)
        translationXAnimation.animateToFinalPosition(0f)
        translationYAnimation.animateToFinalPosition(0f)
        dispatchAddStarting(holder)
        runningAdds.add(holder)
    }

    private fun startMoveAnimation(holder: RecyclerView.ViewHolder) {
        val translationXAnimation = holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_X)
        val translationYAnimation = holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_Y)
        ActivityLaunchUtil.onAllAnimationsEnd({ canceled ->
            if (canceled) {
                resetView(holder.itemView)
            }
            dispatchMoveFinished(holder)
            runningMoves.remove(holder)
            dispatchFinishedWhenDone()
        }, translationXAnimation, translationYAnimation)
        translationXAnimation.animateToFinalPosition(0f)
        translationYAnimation.animateToFinalPosition(0f)
        dispatchMoveStarting(holder)
        runningMoves.add(holder)
    }

    private fun resetView(view: View) {
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
    }

    /**
     * A pending add never started, so the view is set to its final state and the add is reported
     * finished directly.
     */
    private fun endPendingAdd(holder: RecyclerView.ViewHolder, removeFromList: Boolean = true) {
        resetView(holder.itemView)
        dispatchAddFinished(holder)
        if (removeFromList) {
            pendingAdds.remove(holder)
        }
    }

    /**
     * Only cancels, leaving the reset and dispatchAddFinished to the callback registered in
     * startAddAnimation.
     */
    private fun endRunningAdd(holder: RecyclerView.ViewHolder, removeFromList: Boolean = true) {
        holder.itemView.getOrCreateAnimation(DynamicAnimation.ALPHA).cancel()
        holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_X).cancel()
        holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_Y).cancel()
        if (removeFromList) {
            runningAdds.remove(holder)
        }
    }

    private fun endPendingMove(holder: RecyclerView.ViewHolder, removeFromList: Boolean = true) {
        resetView(holder.itemView)
        dispatchMoveFinished(holder)
        if (removeFromList) {
            pendingMoves.remove(holder)
        }
    }

    private fun endRunningMove(holder: RecyclerView.ViewHolder, removeFromList: Boolean = true) {
        holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_X).cancel()
        holder.itemView.getOrCreateAnimation(DynamicAnimation.TRANSLATION_Y).cancel()
        if (removeFromList) {
            runningMoves.remove(holder)
        }
    }

    /**
     * Called after each completion, so only the last animation to end, here or in the base class,
     * sends the overall finished signal.
     */
    private fun dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished()
        }
    }
}

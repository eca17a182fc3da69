/*
 * Draws animated vote-result bars in place of a sibling list of radio buttons. bind adds one radio
 * button per vote option, keyed by a generated view id. It then either asks the view model for
 * counts or builds bars from counts already on the post. Clicking an option swaps the list for
 * this view and animates one shared progress value that onDraw turns into each bar's length.
 */
package dralalio.launcher.stream

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.transition.Fade
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.core.content.ContextCompat

import dralalio.launcher.R
import dralalio.launcher.backend.model.common.VoteOption

class VoteResultsView : View {
    private val linePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.stream_line)
        isAntiAlias = true
        // 24 dp converted to pixels; round caps give each bar rounded ends.
        strokeWidth = 24 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private var voteData: ClientPost? = null
    private var bars = VoteBars()
    private val optionsById = SparseArray<VoteOption>()
    /**
     * Lazy because parent is unset at construction; the parent must be a FrameLayout holding the
     * item list.
     */
    private val itemsLayout by lazy {
        (parent as FrameLayout).findViewById<LinearLayout>(R.id.stream_vote_items)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun onVoteOptionSelected(v: View) {
        val option = optionsById[v.id]
        val detailView = parent as ViewGroup
        TransitionManager.beginDelayedTransition(detailView, Fade())
        itemsLayout.visibility = INVISIBLE
        visibility = VISIBLE

        ValueAnimator.ofFloat(0f, 1f).apply {
            // 600 ms per bar, so three options animate for 1800 ms.
            duration = bars.count * 600L
            addUpdateListener {
                bars.progress = it.animatedValue as Float
                invalidate()
            }
            startDelay = 250
            start()
        }
    }

    fun bind(post: ClientPost, viewModel: StreamModel) {
        reset()
        voteData = post
        post.post.voteOptions?.let {
            for (option in it) {
                val id = generateViewId()
                optionsById.put(id, option)
                val text = option.title.toString()

                val radio = RadioButton(context).apply {
                    this.id = id
                    this.text = text
                    this.setOnClickListener(ClickForwarder(::onVoteOptionSelected))
                }
                itemsLayout.addView(radio, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }

        // Bars are built here only when counts already exist; otherwise the view model is asked to
        // load them.
        if (post.voteCounts == null) {
            viewModel.requestVotesForPost(post.post.id)
        } else {
            rebuildBars()
        }
    }

    fun reset() {
        visibility = GONE
        voteData = null
        optionsById.clear()
        itemsLayout.removeAllViews()
    }

    private fun rebuildBars() {
        voteData?.let {
            val counts = it.voteCounts ?: return@let
            // SparseArray values come in ascending key order, and that order decides each bar's
            // row.
            val array = IntArray(counts.size())
            for (i in 0 until array.size) {
                array[i] = counts.valueAt(i)
            }
            bars = VoteBars(array, array.sum())
        }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width
        val h = height
        // Each option gets two half-slots, and bar i is centred in its own slot. For example,
        // h=300 with three options gives slotHeight 50 and bars at y=50, 150 and 250.
        val slotHeight = h.toFloat() / (2 * optionsById.size())
        val lineInset = 16 * resources.displayMetrics.density
        val lineSpan = w - 2 * lineInset
        for (i in bars.counts.indices) {
            val y = slotHeight * (1 + 2 * i)
            val frac = bars.getFraction(i)
            canvas.drawLine(lineInset, y, lineInset + frac * lineSpan, y, linePaint)
        }
    }

    class VoteBars constructor(val counts: IntArray = IntArray(0), private val total: Int = 0) {

        val count: Int
            get() = counts.size

        private val interpolator = AccelerateDecelerateInterpolator()
        var progress: Float = 0.toFloat()

        // Staggers the bars so each one grows during its own slice of the overall progress.
        fun getFraction(voteIndex: Int): Float {
            val values = counts.size - 1
            // The start offset per bar is (values-1)/values², and each bar grows at rate values.
            // With three counts, values=2 and the bars start at progress 0, 0.25 and 0.5. At
            // progress 0.5 they read 1, 0.5 and 0.
            val progress = ((progress - (values - 1) / (values.toFloat() * values) * voteIndex) * values).coerceIn(0f, 1f)
            val progressCurved = interpolator.getInterpolation(progress)
            // A bar's full length is its share of all votes.
            val fraction = counts[voteIndex] / total.toFloat()
            return progressCurved * fraction
        }
    }
}

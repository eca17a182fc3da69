/*
 * Splits each scroll delta between a ScrollConsumer and a RubberBandLayout. Whatever the consumer
 * does not take becomes residual overscroll, which displaces the layout and is reported to the
 * listener. While the layout is still displaced in the direction the last residual pushed it,
 * later deltas go to the layout alone. When scrolling turns idle, the residual is cleared and the
 * layout springs back.
 */
package dralalio.launcher.ui

import androidx.recyclerview.widget.RecyclerView

class OverscrollHelper(private val layout: RubberBandLayout) {
  private var residualScroll = 0
  private var listener: OverscrollListener? = null

  fun onScrollStateChanged(newState: Int) {
    if(newState == RecyclerView.SCROLL_STATE_IDLE) {
      if(residualScroll != 0) {
        residualScroll = 0
        listener?.onOverscrollReleased()
        layout.absorbOverscroll(0f)
      }
    }
  }

  fun consumeScroll(scroll: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State, consumer: ScrollConsumer): Int {
    // This holds only when the displacement's sign matches the residual. For example, a residual
    // of −30 was applied as +30 by setOverscroll, so it needs overscroll above zero.
    if(
      residualScroll != 0 &&
      layout.overscroll != 0f &&
      (residualScroll >= 0 || layout.overscroll >= 0f) &&
      (residualScroll <= 0 || layout.overscroll < 0f)
    ) {
      // Need to overscroll
      layout.setOverscroll(scroll)
      return consumer.consumeScroll(0, recycler, state)
    } else {
      val consumed = consumer.consumeScroll(scroll, recycler, state)
      residualScroll = scroll - consumed
      if (residualScroll != 0) {
        listener?.onOverscrollChanged(residualScroll < 0)
        layout.setOverscroll(residualScroll)
      }
      return consumed
    }
  }

  fun setListener(listener: OverscrollListener) {
    this.listener = listener
  }

  interface ScrollConsumer {
    fun consumeScroll(scroll: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int
  }

  interface OverscrollListener {
    fun onOverscrollChanged(reachedTop: Boolean)
    fun onOverscrollReleased()
  }
}

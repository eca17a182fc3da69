package dralalio.launcher.util

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SlideItemAnimatorTest {
    @Test
    fun theListHearsThatTheAnimationsFinishedWhenTheLastAddOrMoveEnds() {
        // Each kind of start is checked the same way: it must queue an animation, and its end must
        // reach the listener.
        val starts = listOf<(SlideItemAnimator, RecyclerView.ViewHolder) -> Boolean>(
            { animator, holder -> animator.animateAdd(holder) },
            { animator, holder -> animator.animateMove(holder, 0, 0, 0, 40) },
        )
        for (start in starts) {
            val animator = SlideItemAnimator(32f)
            // True means the animator queued work that waits for runPendingAnimations.
            assertTrue(start(animator, object : RecyclerView.ViewHolder(View(RuntimeEnvironment.getApplication())) {}))
            animator.runPendingAnimations()
            var finished = false
            // Under the ItemAnimator contract, this listener is called only once no animation is
            // running.
            animator.isRunning { finished = true }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertTrue(finished)
        }
    }
}

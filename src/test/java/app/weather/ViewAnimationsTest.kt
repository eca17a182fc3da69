package app.weather

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ViewAnimationsTest {
    @Test
    fun awaitingAnAnimationEndsWhenAnotherOnTheSamePropertyCancelsIt() {
        val view = View(RuntimeEnvironment.getApplication())
        val fadeOut = view.animate().alpha(0f).setDuration(1000)
        // Unconfined runs up to the first suspension at once, so the wait is registered before
        // start.
        val waiting = CoroutineScope(Dispatchers.Unconfined).launch { fadeOut.awaitEndAction() }
        fadeOut.start()
        // A new alpha animation cancels the fade out, and that must end the wait.
        view.animate().alpha(1f).start()
        assertTrue(waiting.isCompleted)
    }
}

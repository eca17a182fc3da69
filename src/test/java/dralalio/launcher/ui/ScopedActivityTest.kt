package dralalio.launcher.ui

import android.os.Looper
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScopedActivityTest {

    class Screen : ScopedActivity()

    @Test
    fun aScreenStoppedAndStartedAgainStillRunsWhatItLaunches() {
        /**
         * Takes the screen through stop and back to resumed first; work launched after a restart
         * must still run.
         */
        val screen = Robolectric.buildActivity(Screen::class.java).setup().pause().stop().restart().start().resume().get()
        var ran = false
        screen.launch { ran = true }
        /**
         * Robolectric's paused main looper runs queued work only when idled.
         */
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
    }
}

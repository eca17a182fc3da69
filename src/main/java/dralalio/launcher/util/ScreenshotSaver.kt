package dralalio.launcher.util

import android.view.View
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.ui.HomeActivity
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ScreenshotSaver {

    inner class LaunchJobOnClickListener(
            private val duration: AtomicReference<Job?>,
            private val activity: HomeActivity,
            private val pendingJob: AtomicReference<Any?>
    ) : View.OnClickListener {
        public override fun onClick(view: View) {
            duration.get()?.cancel()
            duration.set(activity.lifecycleScope.launch(block = ToggleUiCoroutine(this)))
        }

    }

}

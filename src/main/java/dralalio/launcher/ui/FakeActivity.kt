package dralalio.launcher.ui

import android.app.Activity
import android.os.Bundle

/**
 * A second home activity, disabled in the manifest. LauncherUtil enables it while it starts the HOME intent, so that
 * the system shows its chooser of home apps; it closes at once if it is picked.
 */
class FakeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing in onCreate, before any content is set, leaves nothing of this activity on
        // screen.
        finish()
    }
}

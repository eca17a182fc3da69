package dralalio.launcher.sesame

import android.app.Activity
import android.os.Bundle
import dralalio.launcher.util.LauncherUtil

/**
 * Hands off to [LauncherUtil.startHomeWithFade] and closes itself right away.
 */
class SesameConfigActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LauncherUtil.startHomeWithFade(this)
        finish()
    }
}

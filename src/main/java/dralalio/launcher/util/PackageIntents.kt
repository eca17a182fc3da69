package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Only the URI is set, so any app that handles market links can open it.
 */
object PackageIntents {
    /** The store page of [packageName], for whichever app store resolves it. */
    fun buildIntent(context: Context, packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
}

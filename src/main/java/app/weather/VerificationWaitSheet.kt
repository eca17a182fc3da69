/*
 * Purchase sheet shown while verification runs; it displays a loading message and animation and
 * delays its exit based on when it was created.
 */
package app.weather

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.purchase.PurchaseActivity
import kotlinx.coroutines.delay

class VerificationWaitSheet(activity: PurchaseActivity) : PurchaseSheet(activity) {

    private val startTimeMillis = System.currentTimeMillis()

    override fun bindContent() {
        loadingTextView.also {
            it.visibility = View.VISIBLE
            it.text = ui.getText(R.string.purchase_loading_verification)
        }
        loadingAnimationView.visibility = View.VISIBLE
    }

    override suspend fun animateOut() {
        // keep the sheet visible for at least three seconds in total
        val elapsed = System.currentTimeMillis() - startTimeMillis
        val waitTime = (3 * DateUtils.SECOND_IN_MILLIS) - elapsed
        // With 1200 ms elapsed it waits 1800 ms; past three seconds the value is zero or negative
        // and delay returns at once.
        delay(waitTime)
        super.animateOut()
    }
}

/*
 * Activity that listens for swipe-to-refresh and passes each refresh gesture to its stream model
 * to reload the post ids.
 */
package dralalio.launcher.stream

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class NiagaraStreamActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    private var viewModel: StreamModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        check(false)
    }

    override fun onRefresh() {
        viewModel!!.refreshPostIds()
    }
}

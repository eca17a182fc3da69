/*
 * Gives activities a MainScope-backed coroutine scope. onStop cancels running children but not the
 * scope's job, so the activity can launch coroutines again after it restarts.
 */
package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

abstract class ScopedActivity: AppCompatActivity(), CoroutineScope {
  private val scope: CoroutineScope = MainScope()

  override fun onStop() {
    coroutineContext.cancelChildren()
    super.onStop()
  }

  override val coroutineContext: CoroutineContext
    get() = scope.coroutineContext
}

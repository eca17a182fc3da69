/*
 * Runnable that starts the wrapped Animator each time it is run.
 */
package app.weather

import android.animation.Animator

class AnimatorStarter(
    private val animator: Animator
) : Runnable {

    override fun run() {
        animator.start()
    }

}

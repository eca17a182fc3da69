package dralalio.launcher.util

import android.view.animation.Animation

/** An [Animation.AnimationListener] whose subclasses override only the callbacks they need. */
abstract class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) = Unit

    override fun onAnimationEnd(animation: Animation?) = Unit

    override fun onAnimationRepeat(animation: Animation?) = Unit
}

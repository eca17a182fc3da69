package app.weather

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/** Springs a property of [view] (scale, translation) to an end value, from a start velocity. */
class SpringScaleAnimator(view: View, property: DynamicAnimation.ViewProperty) {
    private val animation = SpringAnimation(view, property)

    fun setSpring(spring: SpringForce) {
        // A fresh SpringForce copies the given one, so later changes to the caller's object don't
        // reach the animation.
        animation.spring = SpringForce(spring.finalPosition)
            .setDampingRatio(spring.dampingRatio)
            .setStiffness(spring.stiffness)
    }

    fun setVelocity(velocity: Float) {
        animation.setStartVelocity(velocity)
    }

    /** Starts the spring towards [value]. */
    fun setEndValue(value: Float) {
        // Retargets a running spring instead of restarting it.
        animation.animateToFinalPosition(value)
    }
}

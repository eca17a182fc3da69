package util

import android.content.Context

/** The dimension [dimenRes] of [context] in pixels. */
fun getDimension(context: Context, dimenRes: Int): Float = context.resources.getDimension(dimenRes)

/**
 * Plain names for coerceAtLeast and coerceAtMost.
 */
fun Float.atLeast(min: Float): Float = coerceAtLeast(min)

fun Float.atMost(max: Float): Float = coerceAtMost(max)

package common

import android.content.Context

/** Joins the strings [first] and [second] with the pattern [patternRes] (e.g. concatenation_dot, "%1$s · %2$s"). */
fun Context.concat(patternRes: Int, first: Int, second: Int): String =
    getString(patternRes, getString(first), getString(second))

/** Joins an app's name and a time with the pattern [patternRes]. */
fun Context.concat(patternRes: Int, appName: CharSequence, time: CharSequence): String =
    getString(patternRes, appName, time)

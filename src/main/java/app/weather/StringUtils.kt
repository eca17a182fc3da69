package app.weather

import android.text.TextUtils

/**
 * TextUtils.equals compares contents, so a String and a builder with the same characters are
 * equal.
 */
object StringUtils {
    /** Both null, or the same characters. */
    fun equals(a: CharSequence?, b: CharSequence?): Boolean = TextUtils.equals(a, b)
}

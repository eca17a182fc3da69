/*
 * Zero-argument factory that builds a fresh LruCache of wrapped shortcuts keyed by string, capped
 * at 64 entries, on each call.
 */
package dralalio.launcher.sesame

import android.util.LruCache
import app.weather.LambdaBase

internal object IconCacheFactory : LambdaBase<LruCache<String, WrappedSesameShortcut>>(0),
  () -> LruCache<String, WrappedSesameShortcut> {

  override fun invoke(): LruCache<String, WrappedSesameShortcut> {
    return LruCache<String, WrappedSesameShortcut>(64)
  }

}

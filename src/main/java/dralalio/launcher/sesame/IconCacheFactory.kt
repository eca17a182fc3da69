package dralalio.launcher.sesame

import android.util.LruCache
import app.weather.LambdaBase

internal object IconCacheFactory : LambdaBase<LruCache<String, SesameShortcutItem2>>(0),
  () -> LruCache<String, SesameShortcutItem2> {

  override fun invoke(): LruCache<String, SesameShortcutItem2> {
    val LruCache: LruCache<String, SesameShortcutItem2> = LruCache<String, SesameShortcutItem2>(64)
    return LruCache
  }

}

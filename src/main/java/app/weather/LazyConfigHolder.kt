/*
 * Builds a default Preference on the first read of config, then reuses it.
 */
package app.weather

object LazyConfigHolder {
    private val lazyConfig: Lazy<Preference> = lazy {
        Preference.Builder(null).build()
    }

    val config: Preference
        get() = lazyConfig.value
}

/*
 * Makes a value source also callable as a zero-argument function returning V.
 */
package app.weather

interface ValueProvider<V> : ValueSource<V>, () -> V {
    fun get(): V
}

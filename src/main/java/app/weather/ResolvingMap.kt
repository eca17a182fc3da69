/*
 * Declares a mutable map that also implements ListIterable and adds lookup.
 */
package app.weather

interface ResolvingMap<K, V> : MutableMap<K, V>, ListIterable {
	/**
	 * Unlike the map's get, returns V rather than a nullable V.
	 */
	fun lookup(key: K): V
}

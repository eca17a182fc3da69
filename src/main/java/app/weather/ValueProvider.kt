package app.weather

interface ValueProvider<V> : ValueSource<V>, Callback2<V> {
    fun get(): V
}

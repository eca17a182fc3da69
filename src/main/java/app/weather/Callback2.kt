package app.weather

/** A function that supplies a value. */
typealias Callback2<V> = () -> V

package app.weather

/** A function that supplies a value (Function0 of the decompiled code). */
typealias Callback2<V> = () -> V

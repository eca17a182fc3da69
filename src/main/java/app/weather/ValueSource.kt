package app.weather

/** Something that supplies values of type [V] (see [ValueProvider]). */
interface ValueSource<out V>

/** Something that supplies data to a dialog or a list. */
interface DataSource

/** A type that can be iterated as a list. */
interface ListIterable

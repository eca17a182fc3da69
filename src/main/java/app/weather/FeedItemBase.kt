package app.weather

/** The base of the holders of a feed's items. */
open class FeedItemBase

/*
 * A private open subclass of FeedItemBase that declares no members of its own.
 */
package app.weather

private open class FeedItemHolder : FeedItemBase()

/*
 * Declares an empty open class, visible only within its module.
 */
package app.weather

internal open class Placeholder

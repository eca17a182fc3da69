/*
 * Declares a singleton object with no members.
 */
package app.weather

object Singleton

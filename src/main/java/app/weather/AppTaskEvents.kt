/*
 * Joins the EventSource and EventSink contracts into one interface, adding no members.
 */
package app.weather

interface AppTaskEvents : EventSource, EventSink

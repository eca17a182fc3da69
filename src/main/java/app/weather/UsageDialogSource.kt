/*
 * Combines DataSource and ValueSource<Int> into one type without adding members.
 */
package app.weather

interface UsageDialogSource : DataSource, ValueSource<Int>

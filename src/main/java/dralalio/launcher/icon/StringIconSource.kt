/*
 * Icon source whose label is just the given string.
 */
package dralalio.launcher.icon

class StringIconSource(override val label: String) : IconSource()

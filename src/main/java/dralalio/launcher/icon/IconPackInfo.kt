/*
 * Immutable listing entry for an icon pack, where isProOnly defaults to false.
 */
package dralalio.launcher.icon

data class IconPackInfo(
    val packageName: String,
    val label: String,
    val isProOnly: Boolean = false
)

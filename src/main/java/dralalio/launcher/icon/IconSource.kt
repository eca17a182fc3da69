/*
 * Base type for icon sources, each exposing a text label.
 */
package dralalio.launcher.icon

sealed class IconSource {
    abstract val label: String
}

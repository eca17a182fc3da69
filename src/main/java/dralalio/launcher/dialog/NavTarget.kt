/*
 * Navigation destinations a dialog host may target, including NONE.
 */
package dralalio.launcher.dialog

enum class NavTarget {
    HOME, SETTINGS, PRO, NONE
}

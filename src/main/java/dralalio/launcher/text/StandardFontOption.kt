/*
 * Holds a font choice identified by an integer type; equal types compare equal.
 */
package dralalio.launcher.text

data class StandardFontOption(val fontType: Int) : FontOption()

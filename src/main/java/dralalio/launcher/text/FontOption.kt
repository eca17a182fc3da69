/*
 * Declares the sealed base type for font choices that handlers receive.
 */
package dralalio.launcher.text

sealed class FontOption

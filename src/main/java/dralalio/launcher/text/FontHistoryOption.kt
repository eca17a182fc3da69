package dralalio.launcher.text

import java.io.File

/**
 * A font option identified by a font file; equality compares that file.
 */
data class FontHistoryOption(val file: File) : FontOption()

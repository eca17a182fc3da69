package dralalio.launcher.util

/** Turns resource and file names into labels. */
object TextFormatter {
    /**
     * "ic_camera_alt", "cameraAlt" or "Work-Sans" become "ic camera alt", "camera Alt", "Work Sans": '_' and '-' end a
     * word, and so does a lower-case letter followed by a capital. [capitalize] starts every word with a capital.
     */
    fun splitCamelCase(text: CharSequence, capitalize: Boolean): CharSequence {
        val words = ArrayList<StringBuilder>()
        var word = StringBuilder()
        for ((index, c) in text.withIndex()) {
            // A space also ends a word. Separators themselves never reach a word.
            val split = c == '_' || c == '-' || c == ' '
            // Only a lower-to-upper step splits, so "HTTPServer" stays one word and "myURL"
            // becomes "my URL".
            if (split || c.isUpperCase() && index > 0 && text[index - 1].isLowerCase()) {
                // A leading separator or a run of them adds no empty word.
                if (word.isNotEmpty()) words.add(word)
                word = StringBuilder()
            }
            if (!split) word.append(c)
        }
        if (word.isNotEmpty()) words.add(word)
        // setCharAt(0) needs a first character, and every stored word has one.
        if (capitalize) words.forEach { it.setCharAt(0, it[0].uppercaseChar()) }
        return words.joinToString(" ")
    }
}

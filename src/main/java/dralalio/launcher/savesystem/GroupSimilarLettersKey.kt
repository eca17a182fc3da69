/*
 * Holds the preference key under which GroupSimilarLettersSetting reads its boolean flag.
 */
package dralalio.launcher.savesystem

object GroupSimilarLettersKey {
    val key: String = "dralalio.launcher.key.GROUP_SIMILAR_LETTERS"
}

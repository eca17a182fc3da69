/*
 * Reads the flag under GroupSimilarLettersKey once, at construction, and treats an unset value as
 * true.
 */
package dralalio.launcher.savesystem

import android.content.SharedPreferences

class GroupSimilarLettersSetting(preferences: SharedPreferences) {

    val enabled = preferences.getBoolean(
        GroupSimilarLettersKey.key,
        true
    )

}

/*
 * Lets icon screens fetch, load and select icons by list position.
 */
package dralalio.launcher.icon

import android.graphics.drawable.Drawable

interface IconProvider {
    suspend fun loadIcon(position: Int): Drawable?
    fun getIcon(position: Int): Drawable?
    fun selectItem(item: IconResource)
}

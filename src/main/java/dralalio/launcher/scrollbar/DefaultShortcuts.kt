/*
 * Builds two fixed scrollbar sections, favorites and settings, loading their drawables and the
 * settings label from the given context once, at construction.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import app.weather.ResourceCompat
import dralalio.launcher.R

class DefaultShortcuts(context: Context) {

  /**
   * The label text stays empty, so this section is told apart by its star icon and FAVORITES type.
   */
  val favoritesItem = DrawableSection(
        icon = ResourceCompat.loadDrawable(context, R.drawable.ic_round_star_border_24dp),
        labelText = "",
        type = SectionType.FAVORITES)

  val settingsItem: ScrollbarSection = DrawableSection(
        icon = ResourceCompat.loadDrawable(context, R.drawable.ic_circle_small_24dp),
        labelText = context.getString(R.string.app_name_untranslated),
        type = SectionType.SETTINGS,
        badgeIcon = ResourceCompat.loadDrawable(context, R.drawable.ic_settings_24dp))
}

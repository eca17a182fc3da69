package dralalio.launcher.scrollbar

import android.content.Context
import app.weather.ResourceCompat
import dralalio.launcher.R

class DefaultShortcuts(context: Context) {

  val favoritesItem = DrawableSection(
        drawable = ResourceCompat.loadDrawable(context, R.drawable.ic_round_star_border_24dp),
        key = "",
        type = SectionType.FAVORITES)

  val settingsItem: ScrollbarSection = DrawableSection(
        drawable = ResourceCompat.loadDrawable(context, R.drawable.ic_circle_small_24dp),
        key = context.getString(R.string.app_name_untranslated),
        type = SectionType.SETTINGS,
        secondaryDrawable = ResourceCompat.loadDrawable(context, R.drawable.ic_settings_24dp))
}

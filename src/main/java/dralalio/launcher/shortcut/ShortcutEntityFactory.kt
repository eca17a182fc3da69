package dralalio.launcher.shortcut

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.weather.SearchKeyNormalizer
import app.weather.encodeIcon
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.AdaptiveIconManager
import java.util.UUID

/** Builds the rows of the Shortcut table: from the system's (or a manifest's) shortcuts and from legacy shortcut intents. */
class ShortcutEntityFactory(private val launcher: LauncherCore) {
    private val normalizer = SearchKeyNormalizer(launcher)
    private val iconGenerator = launcher.iconManager.createIconGenerator()
    private val density = launcher.iconManager.iconSizeDensity

    /**
     * The row of [info] (type 0 deep shortcut, 1 with intents); flag 2 is set when [pinned] or when the system keeps
     * the shortcut as dynamic, as the sync (UpdateShortcutTask, SimpleShortcut) reads it; [appId] is its app's row.
     */
    fun createEntity(info: AppShortcutInfo, pinned: Boolean, appId: Int? = null): Shortcut {
        val label = info.getLabel()
        val activity = info.getActivity()
        val userSerial = info.getUserSerial()
        // The owning app's row is the given appId, else the row of the shortcut's activity, else
        // 0.
        val owner = appId
            ?: activity?.let { launcher.database.appDao().findId(it.packageName, it.className, userSerial) }
            ?: 0
        var flags = 0
        // Flags follow Shortcut. For example, a pinned shortcut that is disabled gets 2 | 8 = 10.
        if (pinned || info.isDynamic()) flags = flags or 2
        if (!info.isEnabled()) flags = flags or 8
        // Null intents are dropped before the type and the URIs are derived.
        val intents = info.getIntents().filterNotNull()
        val user = launcher.userHelper.getUserForSerial(userSerial)
        val (icon, color) = encodeIcon(iconGenerator.toBadgedDrawable(info.getIcon(density), user))
        // Id 0 lets Room assign one. Each intent URI goes on its own line and the categories are
        // joined with commas. The type is 1 with intents, else 0. The owner fills both
        // fallback_app_id and app_id.
        return Shortcut(
            0, info.getPackageName(), activity?.className, userSerial, info.getId(),
            intents.joinToString("\n") { it.toUri(0) }, info.getCategories().joinToString(","),
            label, null, normalizer.toSearchKey(label), flags, icon, color, null, 0, info.getLastUpdated(),
            if (intents.isEmpty()) 0 else 1, owner, owner, 0, null, info.getLongLabel()?.toString(), info.getRank(),
        )
    }

    /** [new] is to replace the stored row [old]: it takes its id. */
    fun replaceEntity(old: Shortcut, new: Shortcut) {
        // Only the id is carried over; every other field comes from new.
        new.id = old.id
    }

    /** The row of a legacy shortcut (type 2, pinned) from the result of an ACTION_CREATE_SHORTCUT activity. */
    fun fromLegacyIntent(data: Intent): Shortcut {
        // An ACTION_CREATE_SHORTCUT result without its intent is rejected.
        val intent = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
            ?: throw IllegalArgumentException("No shortcut intent")
        val label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) ?: ""
        val bitmap = data.getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON)
        val iconResource = data.getParcelableExtra<Intent.ShortcutIconResource>(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)
        // A bitmap extra wins over an icon resource; with neither, the icon is null.
        val drawable = bitmap?.let { BitmapDrawable(launcher.appContext.resources, it) }
            ?: iconResource?.let { iconGenerator.getShortcutIcon(it, density) }
        val (icon, color) = encodeIcon(drawable)
        val user = launcher.userHelper.getUserSerial(launcher.userHelper.getCurrentUser())
        // The package comes from the component, then the intent's package, then the icon resource,
        // else "".
        val packageName = intent.component?.packageName ?: intent.`package` ?: iconResource?.packageName ?: ""
        // Legacy shortcuts carry no id, so a random UUID stands in. Flags are 2 (pinned) and the
        // type is 2.
        return Shortcut(
            0, packageName, intent.component?.className, user, UUID.randomUUID().toString(), intent.toUri(0), "",
            label, null, normalizer.toSearchKey(label), 2, icon, color, null, 0, System.currentTimeMillis(),
            2, 0, 0, 0, iconResource?.resourceName, null, 0,
        )
    }

    /** Renders the icon that came with [shortcut] as the launcher's icons ([needsWhiteBackground]: on a white shape). */
    fun saveIcon(shortcut: Shortcut, needsWhiteBackground: Boolean) {
        // Nothing changes when the stored bytes don't decode.
        val raw = AdaptiveIconManager.bytesToIcon(shortcut.iconBytes) ?: return
        val (icon, color) = encodeIcon(iconGenerator.toBadgedDrawable(raw, null, needsWhiteBackground))
        // If encoding fails, the row keeps its old icon and colour.
        if (icon != null) {
            shortcut.iconBytes = icon
            shortcut.tintColor = color
        }
    }
}

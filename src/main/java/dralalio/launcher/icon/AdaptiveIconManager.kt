/*
 * Holds the launcher's icon settings. It reads the icon shape, size, pack and round-icon choices
 * from SharedPreferences and turns them into a pixel size, a parsed shape Path and an
 * IconGenerator. The shape path lives in companion AtomicReferences that every instance shares:
 * construction seeds them from the stored path, and applyAdaptiveShape replaces them and starts an
 * icon refresh. Icon packs load lazily through getIconPackLazy, guarded by packLoading, and
 * packages that fail to parse are blacklisted. Custom per-item icons are written to and read from
 * the icon DAO, keyed by item and current pack package, and companion helpers convert between
 * Bitmap, Drawable and PNG bytes.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.edit

import app.weather.AppUsageRecord
import app.weather.BitmapIcon
import app.weather.IconRecord
import dralalio.launcher.icon.IconRefresher
import common.Logger
import common.ShapePathParser

import dralalio.launcher.R
import dralalio.launcher.core.CacheBuster
import dralalio.launcher.core.IconSettings
import dralalio.launcher.core.LauncherCore
import common.UserHelper
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.IconUploadScheduler
import dralalio.launcher.util.SwitchCaseException

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdaptiveIconManager(
    internal val context: Context,
    private val prefs: SharedPreferences,
    private val userHelper: UserHelper,
) {
    init {
        // Only queried, the result is not kept.
        context.packageManager
    }
    /**
     * The first getIconPackLazy call sets this, and while it is true that method returns the
     * cached iconPack instead of loading. setIconPack and clearCaches reset it.
     */
    private val packLoading = AtomicBoolean()
    internal var iconPack: IconPack? = null
    /**
     * Holds only the icon lists of the selected pack; see getPackIcons and setPackIcons.
     */
    private var packIcons: List<IconCategory>? = null
    /** Icon packs that failed to load in this run, not tried again until [clearBlacklist]. */
    private val packBlacklist = HashSet<String>()
    /**
     * System resource id of config_icon_mask, or 0 when the platform does not define it;
     * getSystemShapePath checks for the 0.
     */
    private val maskResId: Int

    /** Icon size in pixels. */
    private var iconSizePx = getIconSizePx(readIconSizeType())
    /** Lowest screen density at which a 48dp icon is at least [iconSizePx] pixels. */
    var iconSizeDensity = closestDensity(iconSizePx)
        private set
    /** Renders icons at the current icon size. */
    var iconGenerator = createIconGenerator()
        private set

    /**
     * setIconSizeType calls this again, so the generator always matches the current size and
     * density.
     */
    fun createIconGenerator(): IconGenerator {
        return IconGenerator(context, this, userHelper, iconSizeDensity, iconSizePx)
    }

    val shapeNameRes: Int
        get() {
            return getShapeNameResource(readShapeType())
        }

    val iconPackPackage: String?
        get() = prefs.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null)

    val reshapeNonAdaptiveIcons: Boolean
        get() = prefs.getBoolean("dralalio.launcher.key.RESHAPE_NON_ADAPTIVE_ICONS", true)

    /**
     * Runs after the property initializers above. It seeds the companion references from the
     * stored path, or from the default path when none is stored, so adaptiveShapePath can be used
     * once any manager exists; a later instance overwrites them.
     */
    init {
        val shapePath = prefs.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null)
            ?: "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
        shapePathString.set(shapePath)
        cachedShapePath.set(ShapePathParser.parsePath(shapePath))

        maskResId = Resources.getSystem().getIdentifier("config_icon_mask", "string", "android")
    }

    /**
     * Maps the stored shape type to path data. Type 1 reads the system mask on every call, which
     * lets refreshSystemShape notice a changed mask. Unknown types throw SwitchCaseException.
     */
    private fun currentShapePath(): String {
        return when (readShapeType()) {
            1 -> getSystemShapePath(context)
            2 -> "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
            3 -> "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
            4 ->
                "M50,0L80,0 A20,20,0,0 1 100,20 L100,80 A20,20,0,0 1 80,100 L20,100 A20,20,0,0 1 0,80 L 0,20 A20,20,0,0 1 20,0z"
            else -> throw SwitchCaseException(readShapeType())
        }
    }

    private fun getSystemShapePath(context: Context): String {
        // getIdentifier gives 0 when the resource is missing, and the path also used by shape type
        // 2 is returned then.
        if (maskResId == 0) return "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
        return context.resources.getString(maskResId)
    }

    internal fun getShapeNameResource(shapeType: Int): Int = when (shapeType) {
        1 -> R.string.icon_shape_system
        2 -> R.string.icon_shape_circle
        3 -> R.string.icon_shape_squircle
        4 -> R.string.icon_shape_rounded_square
        else -> throw SwitchCaseException(shapeType)
    }

    internal fun readShapeType(): Int {
        return prefs.getInt("dralalio.launcher.key.ICON_SHAPE", 3)
    }

    /**
     * Falls back to the resource default when no size type has been stored.
     */
    private fun readIconSizeType(): Int {
        return prefs.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", getDefaultIconSizeType())
    }

    /**
     * Accepts types -1 to 6, and any other value throws SwitchCaseException. The dimension
     * resource is converted to whole pixels for the current display.
     */
    fun getIconSizePx(type: Int): Int {
        val id = when (type) {
            -1 -> R.dimen.app_icon_size_a
            0 -> R.dimen.app_icon_size_b
            1 -> R.dimen.app_icon_size_c
            2 -> R.dimen.app_icon_size_d
            3 -> R.dimen.app_icon_size_e
            4 -> R.dimen.app_icon_size_f
            5 -> R.dimen.app_icon_size_g
            6 -> R.dimen.app_icon_size_h
            else -> throw SwitchCaseException(type)
        }
        return context.resources.getDimensionPixelSize(id)
    }

    fun getDefaultIconSizeType(): Int {
        return context.resources.getInteger(R.integer.default_icon_size_type)
    }

    /**
     * Changes only in-memory state; nothing is written to prefs here. The order matters: the
     * density is derived from the new pixel size, and the generator is built from both.
     */
    fun setIconSizeType(value: Int) {
        iconSizePx = getIconSizePx(value)
        iconSizeDensity = closestDensity(iconSizePx)
        iconGenerator = createIconGenerator()
    }

    fun showIconShapePicker(settings: IconSettings) {
        settings.dialogManager.show(SelectionSheet(settings, IconShapeDialogBlock(this, settings)))
    }

    /**
     * Gives the view equal width and height on its existing layout params, which must already be
     * set.
     */
    fun setViewSize(view: View, size: Int = iconSizePx) {
        val params = view.layoutParams
        params.width = size
        params.height = size
        view.layoutParams = params
    }

    /**
     * Any pack other than the selected one gives null.
     */
    fun getPackIcons(pack: IconPackData): List<IconCategory>? = when (pack.packageName) {
        iconPackPackage -> packIcons
        else -> null
    }

    /**
     * Icons for a pack other than the selected one are dropped without being stored.
     */
    fun setPackIcons(pack: IconPackData, icons: List<IconCategory>) = when (pack.packageName) {
        iconPackPackage -> {
            packIcons = icons
            Unit
        }
        else -> Unit
    }

    /**
     * Only the first call after packLoading is reset builds the pack. Later calls return the
     * cached value, even when it is null because no pack is set or the package is blacklisted.
     */
    @Synchronized
    fun getIconPackLazy(): IconPack? {
        if (packLoading.getAndSet(true))
            return iconPack
        iconPack = createIconPack(iconPackPackage)
        return iconPack
    }

    /**
     * Resetting packLoading first makes the next getIconPackLazy load the new pack. A null
     * packInfo stores null, which clears the pack.
     */
    fun setIconPack(settings: IconSettings, packInfo: IconPackInfo?) {
        packLoading.set(false)
        prefs.edit {
            putString("dralalio.launcher.key.ICON_PACK_PACKAGE", packInfo?.packageName)
            putString("dralalio.launcher.key.ICON_PACK_LABEL", packInfo?.label)
        }
        clearPackIcons()
        IconRefresher(settings, IconRefresher.Target.APP_ICONS_WITHOUT_LAUNCHER_ICON)
    }

    /**
     * Gives the item [record] the icon of [source] (null: its own icon again), kept for the current icon pack in the
     * CustomIcon table, and renders its icon anew. Icons picked from a pack's icon list are offered for upload.
     */
    suspend fun setCustomIcon(settings: IconSettings, record: AppUsageRecord, source: IconSource?) {
        val key = record.iconRecord
        // The old entry for this id and type is deleted first, so a null source leaves the item
        // with no custom icon.
        withContext(Dispatchers.IO) {
            val dao = settings.database.iconDao()
            dao.delete(key.id, key.type)
            if (source is DrawableIconEntry) {
                // Pack drawables are rendered by the generator and stored as PNG bytes; an empty
                // array is stored if encoding fails.
                val icon = iconGenerator.wrapIcon(source.drawable, null, false)
                dao.addIconEntry(key, source.label, source.item.entryName, bitmapToBytes(icon.bitmap) ?: ByteArray(0),
                    icon.color, iconPackPackage ?: "")
                IconUploadScheduler.enqueueUpload(context)
            } else if (source != null) {
                // Other sources keep only their label, which loadCustomIconSource matches against
                // NoneIconSource or turns into a StringIconSource.
                dao.saveEntry(CustomIconEntity(key, 0, source.label, null, iconPackPackage ?: "", -1, -1))
            }
        }
        // Refreshes only this item's icon and waits for that to finish.
        IconRefresher(settings, IconRefresher.Target.ALL_ICONS, false).refresh(listOf(key)).join()
    }

    /** The custom icon that the item [record] has for the current icon pack, or null. */
    fun loadCustomIconSource(core: LauncherCore, record: IconRecord): IconSource? {
        // Uses the same pack key as setCustomIcon, so entries saved under another pack are not
        // found.
        val entry = core.database.iconDao().find(record.id, record.type, iconPackPackage ?: "") ?: return null
        val name = entry.iconResourceName
        return when {
            entry.iconIPPN == NoneIconSource.label -> NoneIconSource
            name == null -> StringIconSource(entry.iconIPPN)
            else -> {
                // Returns null when the pack's resources, or the named drawable in them, can no
                // longer be resolved.
                val resources = IconPackChooser.getPackageResources(context, entry.iconIPPN) ?: return null
                val pack = IconPackData(context, resources, entry.iconIPPN)
                val id = resources.getIdentifier(name, "drawable", entry.iconIPPN)
                val drawable = pack.getDrawableByResId(id) ?: return null
                DrawableIconEntry(IconResource(pack, id), drawable)
            }
        }
    }

    private fun clearPackIcons() {
        packIcons = null
    }

    /** Drops the loaded icon pack and its icon lists, so that they are loaded anew when next used. */
    internal fun clearCaches() {
        packLoading.set(false)
        clearPackIcons()
    }

    fun clearBlacklist() {
        synchronized(packBlacklist) { packBlacklist.clear() }
    }

    fun createIconPack(pkg: String?): IconPack? {
        if (pkg == null) return null
        // A package that failed once is skipped until clearBlacklist is called. The set is locked
        // because this public method can also run outside getIconPackLazy's lock.
        if (synchronized(packBlacklist) { pkg in packBlacklist }) return null
        // The "~dots~" key builds DotsIconPack without parsing any package. Any exception while
        // parsing blacklists the package and gives null.
        return when(pkg) {
            "~dots~" -> DotsIconPack(context)
            else -> try {
                IconPackChooser.parseAppFilter(context, pkg)
            } catch (e: Exception) {
                synchronized(packBlacklist) { packBlacklist.add(pkg) }
                null
            }
        }
    }

    fun refreshSystemShape(settings: IconSettings) {
        // Only the system shape depends on the platform mask, so the other shape types need no
        // update.
        if (readShapeType() == 1)
            applyAdaptiveShape(settings)
    }

    /**
     * With force false, nothing happens when the path is unchanged. Caches are invalidated and the
     * new path saved before the companion references change, and those change before the refresh
     * coroutine starts, so the refresh renders with the new shape.
     */
    fun applyAdaptiveShape(settings: IconSettings, force: Boolean = false) {
        val old = shapePathString.get()
        val new = currentShapePath()
        if (old == new && !force) return
        CacheBuster.notifyChanged(settings)
        prefs.edit {
            putString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", new)
        }
        shapePathString.set(new)
        cachedShapePath.set(ShapePathParser.parsePath(new))
        settings.launch(block = RefreshIconShapeCoroutine(settings))
    }

    fun applyReducedIconSize(view: View) {
        // For example, 96 px gives 88 px, since 96 × 0.9167 = 88.0032 is truncated.
        setViewSize(view, (iconSizePx * 0.9167).toInt())
    }

    fun isUseRoundIcons(): Boolean {
        return prefs.getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false)
    }

    companion object {
        /**
         * Raw path data, kept in step with cachedShapePath by the init block and
         * applyAdaptiveShape.
         */
        val shapePathString = AtomicReference<String>()
        private val cachedShapePath = AtomicReference<Path>()

        /**
         * One shared Path instance; parseShapePath builds a fresh one for callers that need their
         * own.
         */
        val adaptiveShapePath: Path get() = cachedShapePath.get()

        fun parseShapePath(): Path {
            return ShapePathParser.parsePath(shapePathString.get())
        }

        /**
         * Gives null for null input, for bytes BitmapFactory cannot decode, and when decoding
         * throws.
         */
        fun bytesToIcon(bytes: ByteArray?): BitmapIcon? {
            if (bytes == null) return null
            val bitmap: Bitmap? = try {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)
            } catch (e: Exception) {
                null
            }
            return if (bitmap != null) BitmapIcon(bitmap) else null
        }

        fun bitmapToBytes(bitmap: Bitmap): ByteArray? {
            return try {
                // The buffer is presized at 4 bytes per pixel, so a 48 × 48 bitmap reserves 9216
                // bytes. PNG ignores the quality argument. On IOException the error is logged and
                // null is returned.
                val stream = ByteArrayOutputStream(bitmap.width * bitmap.height * 4)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
                stream.close()
                stream.toByteArray()
            } catch (e: IOException) {
                Logger.error(e, "Could not write bitmap")
                null
            }
        }

        /** Lowest screen density at which a 48dp icon is at least [sizePx] pixels, else 640. */
        fun closestDensity(sizePx: Int): Int {
            val densities = intArrayOf(120, 160, 213, 240, 320, 480, 640)
            var density = 640
            // Walking from the highest density down leaves the lowest one that qualifies. For
            // sizePx 100, 320 gives 96, which is too small, and 480 gives 144, so 480 is returned.
            for (index in 6 downTo 0) {
                if (densities[index] * 48.0f / 160 >= sizePx) {
                    density = densities[index]
                }
            }
            return density
        }

        fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) return null
            // Drawables that already hold a bitmap return it directly, without drawing.
            if (drawable is BitmapIcon) return drawable.bitmap
            if (drawable is BitmapDrawable) {
                val bitmap: Bitmap? = drawable.bitmap
                if (bitmap != null) return bitmap
            }
            // Drawables without a positive intrinsic width and height are drawn into a 1 × 1
            // bitmap; all others are drawn at their intrinsic size.
            val bitmap: Bitmap? = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
            if (bitmap != null) {
                val canvas = Canvas(bitmap)
                // Sets the drawable's own bounds to the whole bitmap so that it fills it.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                return bitmap
            }
            return null
        }
    }
}

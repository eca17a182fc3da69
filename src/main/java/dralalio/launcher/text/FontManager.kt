package dralalio.launcher.text

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.TextFormatter
import app.weather.ActionFallback
import common.ActivityResultDispatcher
import app.weather.HomeEvent
import androidx.core.content.res.ResourcesCompat
import common.ErrorReporter
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.launch
import app.weather.ActionEvent

class FontManager(
    private val scope: LauncherContext,
    internal val context: Context,
    private val preferences: SharedPreferences,
    internal val purchases: PurchaseManager,
    internal val activityResults: ActivityResultDispatcher
) : ActivityResultDispatcher.Listener {

    /**
     * Typefaces of the current font type. [select] picks one by the styled-attribute flag
     * and by whether the requested typeface is bold.
     */
    class FontSet(
        private val regular: Typeface,
        private val italic: Typeface,
        private val bold: Typeface,
        private val boldItalic: Typeface,
        val medium: Typeface,
        val mediumItalic: Typeface = bold
    ) {
        fun select(bold: Boolean, italic: Boolean): Typeface = when {
            bold && italic -> boldItalic
            bold -> this.bold
            italic -> this.italic
            else -> this.regular
        }

        fun getTypeface(bold: Boolean, italic: Boolean): Typeface = select(bold, italic)
    }

    lateinit var fontSet: FontSet
    /** The font set, as the usage dialog names it. */
    val font: FontSet get() = fontSet

    init {
        migrateLegacyFont()
        refreshFontSet()
        this.activityResults.addListener(this)
    }

    private fun loadWorkSansMedium(): Typeface {
        return ResourcesCompat.getFont(context, R.font.work_sans_medium)!!
    }

    private fun loadWorkSans(): Typeface {
        return ResourcesCompat.getFont(context, R.font.work_sans)!!
    }

    internal fun loadJosefinSans(): Typeface {
        return ResourcesCompat.getFont(context, R.font.josefin_sans)!!
    }

    private fun loadJosefinSansRegular(): Typeface {
        return ResourcesCompat.getFont(context, R.font.josefin_sans_regular)!!
    }

    private fun loadJosefinSansBold(): Typeface {
        return ResourcesCompat.getFont(context, R.font.josefin_sans_bold)!!
    }

    private fun loadJosefinSansLight(): Typeface {
        return ResourcesCompat.getFont(context, R.font.josefin_sans_light)!!
    }

    private fun getSystemTypeface(): Typeface {
        return Typeface.DEFAULT
    }

    internal fun readFontType(): Int {
        val type = this.preferences.getInt(FONT_TYPE_KEY, 2)
        return if (type != 1 || this.purchases.status.isPremium) {
            type
        } else {
            2
        }
    }

    internal fun saveFontType(type: Int) {
        require(type != 1 || this.purchases.status.isPremium) { "Failed requirement." }
        val useSyncWrite = FeatureFlags.restartProcessEnabled && !FeatureFlags.restartProcessBlocked
        val editor = this.preferences.edit()
        editor.putInt(FONT_TYPE_KEY, type)
        if (useSyncWrite) {
            editor.commit()
        } else {
            editor.apply()
        }
    }

    private fun getCustomFontFileName(): String? =
        this.preferences.getString(CUSTOM_FONT_FILE_NAME_KEY, null)

    // Moves a font stored under the old single-file scheme into the fonts directory.
    private fun migrateLegacyFont() {
        if (!this.preferences.contains(CUSTOM_FONT_NAME_KEY)) {
            return
        }
        val legacyFile = File(this.context.filesDir, "launcher_font.ttf")
        val fileName = (this.preferences.getString(CUSTOM_FONT_NAME_KEY, null) ?: "customFont") + ".ttf"
        val targetFile = File(fontsDirectory(), fileName)
        try {
            if (legacyFile.exists()) {
                legacyFile.copyTo(targetFile)
                legacyFile.delete()
                val editor = this.preferences.edit()
                editor.putString(CUSTOM_FONT_FILE_NAME_KEY, fileName)
                saveFontType(FONT_TYPE_CUSTOM)
                editor.apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val editor = this.preferences.edit()
        editor.remove(CUSTOM_FONT_NAME_KEY)
        editor.apply()
    }

    private fun queryFileInfo(uri: Uri): FileInfo? {
        return try {
            val cursor: Cursor =
                this.context.contentResolver.query(uri, null, null, null, null) ?: return null
            cursor.use { c ->
                if (c.moveToFirst()) {
                    val name = c.getString(c.getColumnIndex("_display_name"))
                    val size = c.getLong(c.getColumnIndex("_size"))
                    FileInfo(name, size)
                } else {
                    null
                }
            }
        } catch (e: SecurityException) {
            null
        } catch (e: Exception) {
            ErrorReporter.report(e)
            null
        }
    }

    private fun deleteLargeCustomFont(): Boolean {
        val fileName = getCustomFontFileName() ?: return true
        val file = File(fontsDirectory(), fileName)
        if (!file.exists() || file.length() <= 1000000L) {
            return true
        }
        return file.delete()
    }

    private fun importFontFromUri(uri: Uri): Boolean {
        val info = queryFileInfo(uri) ?: return false
        if (info.size > 8000000L) {
            return false
        }
        val fileName = info.name ?: return false
        val inputStream = this.context.contentResolver.openInputStream(uri) ?: return false
        return saveStreamAsFont(inputStream, fileName)
    }

    fun getCustomFontName(): String {
        val fontType = readFontType()
        return when (fontType) {
            0 -> this.context.getString(R.string.font_name_system)
            1 -> {
                val fileName = getCustomFontFileName()
                if (fileName.isNullOrEmpty()) {
                    this.context.getString(R.string.font_name_fallback)
                } else {
                    trimFontName(fileName)
                }
            }
            2 -> this.context.getString(R.string.font_name_default_v2)
            3 -> this.context.getString(R.string.font_family_niagara_pro)
            else -> throw SwitchCaseException(readFontType())
        }
    }

    fun showFontChooser(host: LauncherContext) {
        host.launch(block = FontChooserCoroutine(this, host))
    }

    internal fun populateFontOptions(builder: FontChoiceAdapter.FontSheet.SelectedFont, host: LauncherContext, fontFiles: List<File>) {
        builder.setTitle(R.string.pref_font)
        builder.addOption(FontTypeOption(0), R.string.font_name_system, typeface = getSystemTypeface())
        builder.addOption(
            FontTypeOption(2),
            R.string.font_name_default_v2,
            summary = this.context.getString(
                R.string.concatenation_colon,
                this.context.getString(R.string.font_primary_font),
                this.context.getString(R.string.font_name_work_sans)
            ),
            typeface = loadWorkSansMedium()
        )
        builder.addOption(
            FontTypeOption(3),
            R.string.font_family_niagara_pro,
            summary = this.context.getString(
                R.string.concatenation_colon,
                this.context.getString(R.string.font_primary_font),
                this.context.getString(R.string.font_name_josefin_sans)
            ),
            typeface = loadJosefinSans()
        )
        val selected = FontTypeOption(readFontType())
        val customFontFileName = getCustomFontFileName()
        val activeFile = if (readFontType() == FONT_TYPE_CUSTOM) {
            fontFiles.firstOrNull { it.name == customFontFileName }
        } else {
            null
        }
        val otherFiles = if (activeFile != null) {
            fontFiles.filter { it != activeFile }.sortedWith(FileNameComparator<File>())
        } else {
            fontFiles
        }
        if (activeFile != null) {
            val summary = this.context.getString(
                R.string.concatenation_hybrid_font,
                this.context.getString(R.string.font_hybrid_mode),
                this.context.getString(if (isHybridModeEnabled()) R.string.state_enabled else R.string.state_disabled),
                this.context.getString(R.string.button_tap_to_change)
            )
            builder.addOption(
                FontTypeOption(FONT_TYPE_CUSTOM),
                title = getCustomFontName(),
                summary = summary,
                typeface = this.fontSet.select(false, true)
            )
        }
        if (otherFiles.isNotEmpty()) {
            for (file in otherFiles) {
                val typeface = loadTypefaceFromFile(file)
                if (typeface != null) {
                    builder.addOption(
                        FontHistoryOption(file),
                        title = trimFontName(file.name),
                        typeface = typeface,
                        onLongClick = FontItemLongClickListener(file, this, host)
                    )
                }
            }
            builder.addFooter(R.string.font_remove_hint)
        }
        builder.setSelected(selected)
        builder.setOnOptionSelected(dismissOnSelect = true, listener = FontOptionResultHandler(this, host, selected))
        builder.addButton(R.string.font_add_custom_font, onClick = { _: View -> showAddCustomFont(host) })
    }

    internal fun trimFontName(fontFileName: String?): String {
        if (fontFileName.isNullOrBlank()) {
            return ""
        }
        val namePart = stripExtension(fontFileName)
        return TextFormatter.splitCamelCase(namePart, true).toString()
    }

    private fun stripExtension(fontFileName: String): String =
        fontFileName.substringBeforeLast(".")

    internal fun fontsDirectory(): File {
        return File(this.context.filesDir, FONTS_DIR_NAME)
    }

    private fun saveStreamAsFont(inputStream: InputStream, fileName: String): Boolean {
        return try {
            writeFontFile(inputStream, fileName)
        } catch (e: Exception) {
            ErrorReporter.report(e)
            false
        }
    }

    @Throws(IOException::class)
    private fun writeFontFile(inputStream: InputStream, fileName: String): Boolean {
        val userHasPremium = this.purchases.status.isPremium
        require(userHasPremium) { "Failed requirement." }
        fontsDirectory().mkdir()
        // Only the last path segment of the provider's name is used, so the file stays in the fonts directory.
        val fontFile = File(fontsDirectory(), File(fileName).name)
        inputStream.use { input ->
            fontFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        if (loadTypefaceFromFile(fontFile) == null) {
            fontFile.delete()
            return false
        }
        if (!trimFontCache(fontFile)) {
            return false
        }
        onFontFileActivated(fontFile)
        return true
    }

    internal fun onFontFileActivated(file: File) {
        require(file.parentFile == this.fontsDirectory()) { "Failed requirement." }
        val userHasPremium = this.purchases.status.isPremium
        require(userHasPremium) { "Failed requirement." }
        try {
            file.setLastModified(System.currentTimeMillis())
        } catch (e: Exception) {
            ActionFallback.logException(e)
        }
        saveFontFileName(file.name)
        saveFontType(FONT_TYPE_CUSTOM)
        restartAfterFontChange()
    }

    private fun saveFontFileName(name: String) {
        val useSyncWrite = FeatureFlags.restartProcessEnabled && !FeatureFlags.restartProcessBlocked
        val editor = this.preferences.edit()
        editor.putString(CUSTOM_FONT_FILE_NAME_KEY, name)
        if (useSyncWrite) {
            editor.commit()
        } else {
            editor.apply()
        }
    }

    private fun refreshFontSet() {
        fontSet = buildFontSet()
    }

    private fun buildFontSet(): FontSet {
        val fontType = readFontType()
        if (fontType == FONT_TYPE_CUSTOM && this.purchases.status.isPremium) {
            val customFontFileName = getCustomFontFileName()
            if (customFontFileName != null) {
                val customTypeface = loadTypefaceFromFile(File(fontsDirectory(), customFontFileName))
                val customBold = Typeface.create(customTypeface, Typeface.BOLD)
                if (customTypeface != null) {
                    val regularTypeface = if (isHybridModeEnabled()) {
                        loadWorkSans()
                    } else {
                        customTypeface
                    }
                    return FontSet(regularTypeface, customTypeface, customTypeface, customBold, customTypeface)
                }
            }
        }
        if (fontType == 0) {
            val systemTypeface = getSystemTypeface()
            return FontSet(systemTypeface, systemTypeface, systemTypeface, Typeface.create("sans-serif-medium", Typeface.NORMAL), Typeface.create("sans-serif-light", Typeface.NORMAL))
        }
        if (fontType == 3) {
            return FontSet(loadWorkSans(), loadJosefinSans(), loadJosefinSans(), loadJosefinSansBold(), loadJosefinSansRegular(), loadJosefinSansLight())
        }
        return FontSet(loadWorkSans(), loadWorkSansMedium(), loadJosefinSans(), loadJosefinSansBold(), loadWorkSans(), loadJosefinSansLight())
    }

    private fun loadTypefaceFromFile(file: File): Typeface? {
        if (!file.exists()) {
            return null
        }
        return try {
            val typeface = Typeface.createFromFile(file)
            if (typeface != Typeface.DEFAULT) {
                typeface
            } else {
                null
            }
        } catch (e: RuntimeException) {
            null
        }
    }

    /** The label of the hybrid mode's check box. */
    internal val hybridModeOption: CharSequence get() = context.getText(R.string.state_enabled)

    internal fun isHybridModeEnabled(): Boolean =
        this.preferences.getBoolean(CUSTOM_FONT_HYBRID_MODE_KEY, true)

    internal fun setHybridMode(enabled: Boolean) {
        val useSyncWrite = FeatureFlags.restartProcessEnabled && !FeatureFlags.restartProcessBlocked
        val editor = this.preferences.edit()
        editor.putBoolean(CUSTOM_FONT_HYBRID_MODE_KEY, enabled)
        if (useSyncWrite) {
            editor.commit()
        } else {
            editor.apply()
        }
        restartAfterFontChange()
    }

    internal fun restartAfterFontChange() {
        val useSyncWrite = FeatureFlags.restartProcessEnabled && !FeatureFlags.restartProcessBlocked
        if (useSyncWrite) {
            LauncherUtil.restartApp(this.context)
        } else {
            refreshFontSet()
            this.scope.launch {
                val homeEvents = this@FontManager.scope.homeEvents
                homeEvents.dispatch(ActionEvent.RECREATE_HOME_ACTIVITY)
            }
        }
    }

    fun resolveTypeface(typeface: Typeface?, arr: TypedArray? = null): Typeface {
        val hasMedium = arr != null && arr.getBoolean(0, false)
        val hasBold = typeface != null && typeface.isBold
        return this.fontSet.select(hasMedium, hasBold)
    }

    // Deletes the oldest other fonts until at most 9 remain and, together with the new one, they fit in 4 MB.
    private fun trimFontCache(fontFile: File): Boolean {
        if (!deleteLargeCustomFont()) {
            return false
        }
        if (!fontFile.exists()) {
            return false
        }
        val newFileSize = fontFile.length()
        while (true) {
            val files = fontsDirectory().listFiles() ?: return true
            val customFonts = files.filter { it != fontFile }
            if (customFonts.isEmpty()) {
                return true
            }
            val totalSize = customFonts.sumOf { it.length() }
            if (customFonts.size <= 9 && totalSize + newFileSize <= 4000000L) {
                break
            }
            val oldestFile = customFonts.minByOrNull { it.lastModified() }
            val deleted = if (oldestFile != null) {
                try {
                    oldestFile.delete()
                } catch (e: SecurityException) {
                    false
                }
            } else {
                false
            }
            if (!deleted) {
                fontFile.delete()
                return false
            }
        }
        return true
    }

    internal fun showCustomFontOptions(host: LauncherContext) {
        host.dialogManager.show(builder = FontOptionsDialogContent(this, host))
    }

    internal fun showAddCustomFont(host: LauncherContext) {
        host.dialogManager.show(builder = FontSectionSetup(this, host))
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        val activityObj = activity
        if (requestCode != 5404) {
            return false
        }
        if (resultCode != -1) {
            return true
        }
        val uri = intent?.data
        val success = uri != null && importFontFromUri(uri)
        if (success) {
            this.scope.launch {
                val homeEvents = this@FontManager.scope.homeEvents
                homeEvents.dispatch(ActionEvent.RECREATE_HOME_ACTIVITY)
            }
        } else {
            Toast.makeText(activityObj, R.string.error_font_invalid, Toast.LENGTH_SHORT).show()
        }
        return true
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean = false

    class FileInfo(
        val name: String?,
        val size: Long
    )

    companion object {
        private const val CUSTOM_FONT_FILE_NAME_KEY = "dralalio.launcher.key.CUSTOM_FONT_FILE_NAME"
        private const val CUSTOM_FONT_HYBRID_MODE_KEY = "dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE"
        private const val CUSTOM_FONT_NAME_KEY = "dralalio.launcher.key.CUSTOM_FONT_NAME"
        private const val FONTS_DIR_NAME: String = "fonts"
        private const val FONT_TYPE_KEY: String = "dralalio.launcher.key.FONT_TYPE"
        private const val FONT_TYPE_CUSTOM = 1
    }
}

package dralalio.launcher.run

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.TimeZone

/**
 * The calendar app's provider (com.android.calendar): the calendars and events of a file, answered from an SQLite
 * table as the system's provider answers them, to callers that hold READ_CALENDAR. A file has one a line:
 * `calendar <id> <#colour> <account> <name>` and `event <calendar id> <start: minutes from now> <minutes> <title>
 * [location]` (a text with spaces in quotes).
 */
class HostCalendarProvider : ContentProvider() {
    /**
     * An in-memory database (create(null)). It is created at the first load or query and closed on
     * shutdown.
     */
    private val database: SQLiteDatabase by lazy {
        SQLiteDatabase.create(null).apply {
            // visible defaults to 1, so every loaded calendar is visible.
            execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, calendar_color INTEGER, account_name TEXT, visible INTEGER DEFAULT 1)")
            execSQL(
                "CREATE TABLE instances (_id INTEGER PRIMARY KEY, event_id INTEGER, title TEXT, begin INTEGER, end INTEGER, " +
                    "startDay INTEGER, endDay INTEGER, allDay INTEGER, calendar_id INTEGER, eventLocation TEXT, displayColor INTEGER, " +
                    "selfAttendeeStatus INTEGER DEFAULT 0)"
            )
        }
    }

    override fun onCreate() = true

    override fun shutdown() = database.close()

    fun load(file: File) {
        // The zone's offset at the present moment; every event's local day is computed with it.
        val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()
        // Rounded down to the minute: 12:34:56.789 becomes 12:34:00.000, so begin and end fall on
        // whole minutes.
        val now = System.currentTimeMillis() / 60_000 * 60_000
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val words = InstalledApps.words(line)
            when (words[0]) {
                "calendar" -> database.insert("calendars", null, ContentValues().apply {
                    put("_id", words[1].toLong())
                    put("calendar_color", android.graphics.Color.parseColor(words[2]))
                    put("account_name", words[3])
                    put("calendar_displayName", words.drop(4).joinToString(" "))
                })
                "event" -> {
                    // For example, "event 1 90 30 Lunch" begins 90 minutes from now and ends 120
                    // minutes from now.
                    val begin = now + words[2].toLong() * 60_000
                    val end = begin + words[3].toLong() * 60_000
                    // The calendar must be declared on an earlier line; its colour becomes the
                    // event's displayColor.
                    val color = database.rawQuery("SELECT calendar_color FROM calendars WHERE _id = ?", arrayOf(words[1]))
                        .use { if (it.moveToFirst()) it.getInt(0) else error("No calendar ${words[1]} before: $line") }
                    database.insert("instances", null, ContentValues().apply {
                        put("calendar_id", words[1].toLong())
                        put("title", words[4])
                        // The location is optional; without it the column is null.
                        put("eventLocation", words.getOrNull(5))
                        put("begin", begin)
                        put("end", end)
                        put("startDay", julianDay(begin + offset))
                        put("endDay", julianDay(end + offset))
                        put("allDay", 0)
                        put("displayColor", color)
                    }).also { database.execSQL("UPDATE instances SET event_id = _id WHERE _id = $it") }
                }
                else -> error("Expected calendar or event: $line")
            }
        }
    }

    /**
     * The Julian day number of the local date. 0 gives 2440588, and -1 gives 2440587 because
     * floorDiv rounds down.
     */
    private fun julianDay(localMillis: Long) = Math.floorDiv(localMillis, 86_400_000L) + 2_440_588L

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // Callers without READ_CALENDAR get a SecurityException.
        if (context!!.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Permission Denial: reading the calendar requires ${Manifest.permission.READ_CALENDAR}")
        }
        val segments = uri.pathSegments
        return when {
            // A prefix match, so a calendar URI with an appended id is also answered from the
            // table.
            uri.toString().startsWith(CalendarContract.Calendars.CONTENT_URI.toString()) ->
                database.query("calendars", projection, selection, selectionArgs, null, null, sortOrder)
            // The path is instances/when/<begin>/<end>. A row matches when it overlaps that range,
            // so an event that ends exactly at the range's begin is left out.
            segments.size >= 4 && segments[0] == "instances" && segments[1] == "when" -> {
                // toLong throws on anything that is not a number, so only numbers reach the SQL
                // text.
                val range = "begin < ${segments[3].toLong()} AND end > ${segments[2].toLong()}"
                // The caller's selection is parenthesised so that an OR in it cannot escape the
                // range.
                val where = if (selection.isNullOrEmpty()) range else "($selection) AND $range"
                database.query("instances", projection, where, selectionArgs, null, null, sortOrder)
            }
            else -> throw IllegalArgumentException("Unknown calendar URI $uri")
        }
    }

    /**
     * Read-only: inserts return null, and deletes and updates report 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        /**
         * Registered under CalendarContract.AUTHORITY. A null file leaves no calendars or events.
         */
        fun install(file: File?): HostCalendarProvider =
            Robolectric.buildContentProvider(HostCalendarProvider::class.java).create(CalendarContract.AUTHORITY).get()
                .also { provider -> file?.let(provider::load) }
    }
}

/**
 * The device's files as other apps serve them: MediaStore's images (a file kept under target/host/media for each
 * inserted row, so that a saved picture can be read back) and the files a document picker hands out. Their streams
 * are the files' own (Robolectric's ContentResolver opens them), not file descriptors.
 */
class HostFileProvider : ContentProvider() {
    /**
     * Every URI handed out, mapped to its file, in the order they were given.
     */
    private val files = LinkedHashMap<Uri, File>()
    private val saved = ArrayList<File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Without DISPLAY_NAME the file is named "item". Two inserts with the same name write the
        // same file.
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "item"
        val file = File("target/host/media", name).absoluteFile.also { it.parentFile.mkdirs() }
        // The row id is the number of known URIs plus one: the first insert gives <uri>/1.
        return ContentUris.withAppendedId(uri, (files.size + 1).toLong()).also {
            files[it] = file
            saved.add(file)
            // Writes to the returned URI go to the file.
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file.outputStream() }
        }
    }

    /** A content URI through which the launcher reads [file], as a document picker hands it out. */
    fun share(file: File): Uri =
        Uri.parse("content://$DOCUMENTS/document/${files.size + 1}").also {
            files[it] = file.absoluteFile
            // The supplier opens the file at each read, so later changes to the file are seen.
            shadowOf(context!!.contentResolver).registerInputStreamSupplier(it) { file.inputStream() }
        }

    /** The files saved since the last call. */
    fun newlySaved(): List<File> = saved.toList().also { saved.clear() }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE)
        return MatrixCursor(columns).apply {
            // One row for a known URI; an unknown URI gives an empty cursor.
            files[uri]?.let { addRow(arrayOf<Any>(uri.lastPathSegment ?: "", it.name, it.length())) }
        }
    }

    /**
     * Only a .png name gets an image type; an unknown URI has none.
     */
    override fun getType(uri: Uri): String? = files[uri]?.let { if (it.name.endsWith(".png")) "image/png" else "application/octet-stream" }
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = if (files.remove(uri) != null) 1 else 0
    /**
     * Nothing changes; a known URI reports one updated row.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = if (uri in files) 1 else 0

    companion object {
        const val DOCUMENTS = "host.documents"

        fun install(): HostFileProvider =
            Robolectric.buildContentProvider(HostFileProvider::class.java).create(MediaStore.AUTHORITY).get().also {
                org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(DOCUMENTS, it)
            }
    }
}

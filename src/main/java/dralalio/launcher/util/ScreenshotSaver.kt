/*
 * Captures a view as a PNG and writes it either into the shared MediaStore image collection or
 * into the app's own pictures directory. Constructing a ScreenshotSaver toggles a floating
 * listener view on the activity's root layout: an existing one is removed, otherwise one is
 * inflated and wired up. A click cancels the job held in a shared reference and launches a new
 * coroutine in the activity's lifecycle scope, while a long-click removes the view and cancels
 * that job. createAndSaveScreenshot draws on the calling thread, then hands compression and
 * writing to writeImage on the IO dispatcher, returning success as a Boolean.
 */
package dralalio.launcher.util

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.provider.MediaStore
import android.text.format.DateFormat
import android.view.View
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class ScreenshotSaver(private val activity: HomeActivity) {
    /**
     * Resolved once, on first access, and reused for every later file write.
     */
    internal val picturesDir: File by lazy {
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString())
    }

    private fun writeImage(fileName: String, write: (OutputStream) -> Unit) {
        if (FeatureFlags.useMediaStore) {
            activity.contentResolver?.let { resolver ->
                val values = ContentValues().apply {
                    put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                    // The entry stays pending, hidden from other apps, until the bytes are
                    // written; the update after the write clears the flag.
                    put(MediaStore.Images.ImageColumns.IS_PENDING, true)
                }
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                    resolver.openOutputStream(uri)?.use { stream ->
                        write(stream)
                        values.put(MediaStore.Images.ImageColumns.IS_PENDING, false)
                        resolver.update(uri, values, null, null)
                    }
                }
            }
        } else {
            picturesDir.mkdirs()
            val file = File(picturesDir, fileName)
            // Names resolve only to the second, so two captures within the same second map to one
            // file and the later one replaces it.
            if (file.exists()) file.delete()
            val stream = try {
                FileOutputStream(file)
            } catch (e: Exception) {
                e.printStackTrace()
                // Rethrown after logging so the caller's catch can turn the failure into a false
                // result.
                throw e
            }
            try {
                stream.use {
                    write(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        }
    }

    init {
        toggleScreenshotUi(activity)
    }

    private fun toggleScreenshotUi(activity: HomeActivity) {
        with(activity.rootLayout) {
            // Held in a reference that is passed to the click listener, so the listener can reach
            // the view after this call returns.
            val viewRef = AtomicReference<View?>(findViewById<View>(R.id.screenshot_listener))
            viewRef.get()?.let {
                // If the button is already shown, remove it.
                removeView(it)
            } ?: run {
                val view: View = activity.layoutInflater
                    .inflate(R.layout.home_view_screenshot_listener, this, false)
                viewRef.set(view)
                addView(view)
                // Shared by the click and long-click listeners, so both act on the most recently
                // launched job.
                val jobRef = AtomicReference<Job?>(null)
                view.setOnLongClickListener {
                    // Long-click removes the button and cancels its running job.
                    activity.rootLayout.removeView(it)
                    jobRef.get()?.cancel()
                    true
                }
                view.setOnClickListener(LaunchJobOnClickListener(this@ScreenshotSaver, jobRef, activity, viewRef))
            }
        }
    }

    suspend fun createAndSaveScreenshot(view: View): Boolean {
        // createBitmap rejects a zero width or height, and since this runs outside the try below,
        // that exception reaches the caller.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val fileName = "Screenshot_" + DateFormat.format("yyMMdd-HHmmss", Calendar.getInstance()) + ".png"
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // Compression and file I/O run off the calling thread; only the drawing above happens
        // before the switch.
        return withContext(Dispatchers.IO) {
            var captureResult = false
            try {
                writeImage(fileName) { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                captureResult = true
            } catch (e: Exception) {
                // A failed write is reported through the result.
            }
            captureResult
        }
    }

    class LaunchJobOnClickListener(
            val screenshotSaver: ScreenshotSaver,
            private val jobRef: AtomicReference<Job?>,
            val activity: HomeActivity,
            val viewRef: AtomicReference<View?>
    ) : View.OnClickListener {
        public override fun onClick(view: View) {
            // The previous job is cancelled before the new one is stored, so a repeated click
            // replaces it rather than adding a second job.
            jobRef.get()?.cancel()
            jobRef.set(activity.lifecycleScope.launch(block = ToggleUiCoroutine(this)))
        }

    }
}

package dralalio.launcher.run

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Starts the launcher the way Android does (its Application is already created by the host; the manifest's launcher
 * intent starts its activity) and drives it: the visible view tree, clicks, typing, keys and screenshots. The
 * launcher's own activities that it starts (its settings...) are started on top of it, as Android does.
 */
class LauncherSession(private val app: Application) {
    private val activities = ArrayList<ActivityController<out Activity>>()
    private val controller get() = activities.last()
    val activity: Activity get() = controller.get()

    fun start(): LauncherSession {
        open(app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("The manifest has no launcher intent"))
        return this
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        if (activities.isNotEmpty()) controller.pause().stop()
        activities.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true))
        idle()
    }

    private fun closeTop() {
        activities.removeAt(activities.size - 1).pause().stop().destroy()
        controller.restart().resume().windowFocusChanged(true)
        idle()
    }

    /** The activities started since the last call (the apps the launcher opened); its own are started on top. */
    fun startedActivities(): List<Intent> {
        while (activities.size > 1 && activity.isFinishing) closeTop()
        return generateSequence { shadowOf(app).nextStartedActivity }.toList().onEach {
            if (it.component?.packageName == app.packageName) open(it)
        }
    }

    /** Lets the main thread (its clock going on as the real one does) and the launcher's background work run until
     * both are quiet. */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        repeat(1000) {
            looper.idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            if (looper.isIdle && !backgroundBusy()) quiet++ else quiet = 0
            if (quiet >= 10) return
        }
    }

    /** Whether another thread of the launcher (a coroutine worker, Room's or an executor's) is running. */
    private fun backgroundBusy(): Boolean = Thread.getAllStackTraces().any { (thread, stack) ->
        thread !== Thread.currentThread() && thread.state == Thread.State.RUNNABLE && stack.isNotEmpty() &&
            stack.none { it.className.startsWith("java.io.") || it.className.startsWith("sun.nio.") || it.isNativeMethod }
    }

    private val root: View get() = activity.window.decorView

    /** The visible views, one a line, indented by depth: class, id, text. */
    fun tree(): String = buildString { describe(root, 0, this) }

    private fun describe(view: View, depth: Int, out: StringBuilder) {
        if (!view.isShown) return
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        idName(view)?.let { out.append(" #").append(it) }
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { out.append(" \"").append(it).append('"') }
        view.contentDescription?.takeIf { it.isNotEmpty() }?.let { out.append(" [").append(it).append(']') }
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID || view.id == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** The visible view whose id name is [target], else whose text is [target], else whose text contains it. */
    fun find(target: String): View? {
        val views = ArrayList<View>()
        fun collect(v: View) {
            if (!v.isShown) return
            views.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        return views.firstOrNull { idName(it) == target }
            ?: views.firstOrNull { (it as? TextView)?.text?.toString().equals(target, ignoreCase = true) }
            ?: views.firstOrNull { (it as? TextView)?.text?.contains(target, ignoreCase = true) == true }
    }

    private fun clickable(view: View): View {
        var v: View? = view
        while (v != null && !v.isClickable && !v.isLongClickable) v = v.parent as? View
        return v ?: view
    }

    /** Clicks the view [target] ([find]): null if there is none, else whether the view took the click. */
    fun click(target: String): Boolean? = find(target)?.let { clickable(it).performClick().also { idle() } }

    fun longClick(target: String): Boolean? = find(target)?.let { clickable(it).performLongClick().also { idle() } }

    /** A tap at ([x], [y]) pixels of the window, e.g. on the side scrollbar's letters, which are drawn, not views. */
    fun touch(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
            idle()
        }
    }

    /** Types [text] into the focused field, or into the search bar. */
    fun type(text: String): Boolean {
        val field = activity.currentFocus as? EditText ?: find("toolbar_text") as? EditText ?: return false
        field.requestFocus()
        field.append(text)
        idle()
        return true
    }

    fun key(name: String): Boolean {
        when (name) {
            "home" -> {
                while (activities.size > 1) closeTop()
                controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
            }
            "menu" -> controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            "back" -> activity.onBackPressed()
            else -> return false
        }
        idle()
        return true
    }

    /** Draws the window over the host's wallpaper (a plain dark one) into [file] as a PNG. */
    fun shot(file: File): File {
        val width = root.width.takeIf { it > 0 } ?: app.resources.displayMetrics.widthPixels
        val height = root.height.takeIf { it > 0 } ?: app.resources.displayMetrics.heightPixels
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(WALLPAPER)
        root.draw(canvas)
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        private const val WALLPAPER = 0xFF37474F.toInt()
    }

    fun stop() {
        while (activities.size > 1) closeTop()
        controller.pause().stop().destroy()
        idle()
    }
}

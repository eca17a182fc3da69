package dralalio.launcher.run

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * Starts the launcher the way Android does (its Application is already created by the host; the manifest's launcher
 * intent starts its activity) and drives it: the visible view tree, clicks, typing, keys and screenshots. The
 * launcher's own activities that it starts (its settings...) are started on top of it, as Android does.
 */
class LauncherSession(private val app: Application) {
    /**
     * The activity stack, with the top last. It is empty only inside restart, between stop and
     * start.
     */
    private val activities = ArrayList<ActivityController<out Activity>>()
    /**
     * Throws when the stack is empty.
     */
    private val controller get() = activities.last()
    val activity: Activity get() = controller.get()

    fun start(): LauncherSession {
        open(app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("The manifest has no launcher intent"))
        return this
    }

    private fun open(intent: Intent) {
        // An activity-alias (the Tasker/Locale entries) starts its target activity.
        val target = app.packageManager.getActivityInfo(intent.component!!, 0).targetActivity ?: intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(target) as Class<Activity>
        // The activity below is paused and stopped before the new one is built, as on a phone.
        if (activities.isNotEmpty()) controller.pause().stop()
        activities.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true))
        idle()
    }

    private fun closeTop() {
        // Removed first, so controller already names the activity underneath.
        val closed = activities.removeAt(activities.size - 1).pause().stop().destroy().get()
        if (closed in requested) {
            val shadow = shadowOf(closed)
            // For example, "result of .Main: ok {key=value}". trim drops the trailing space when
            // there are no extras.
            reports.add("result of ${closed.componentName.shortClassName}: ${resultName(shadow.resultCode)} ${shadow.resultIntent?.extras?.let(::describe) ?: ""}".trim())
            requested.remove(closed)
        }
        // The activity underneath comes back through restart and resume and gets window focus
        // again.
        controller.restart().resume().windowFocusChanged(true)
        idle()
    }

    private val reports = ArrayList<String>()
    private val requested = HashSet<Activity>()
    private var toastsSeen = 0
    private var broadcastsSeen = 0
    /**
     * Only the latest request for a result is kept, together with the activity that was on top
     * when it was taken.
     */
    private var forResult: Pair<ShadowActivity.IntentForResult, Activity>? = null
    /**
     * A request stays lastRequestedPermission after its answer; this identity check keeps it from
     * being answered twice.
     */
    private var answeredPermission: ShadowActivity.PermissionsRequest? = null

    /** The activities started since the last call (the apps the launcher opened); its own are started on top. */
    fun startedActivities(): List<Intent> {
        // Finished activities above the launcher are closed first. The bottom activity is never
        // closed here.
        while (activities.size > 1 && activity.isFinishing) closeTop()
        takeRequests()
        // Drains the started-activity queue. Intents of the launcher's own package are opened on
        // top; the others are only reported.
        return generateSequence { shadowOf(app).nextStartedActivity }.toList().onEach {
            if (it.component?.packageName == app.packageName) open(it)
        }
    }

    /** What the launcher did since the last call, a line each: the activities it started (and the target inside a
     * chooser), the results its activities set, the toasts it showed and the broadcasts it sent. */
    fun report(): List<String> {
        // Runs before reports is read below, so the result lines that closeTop adds here appear in
        // this report.
        val started = startedActivities().map { intent ->
            val code = forResult?.first?.takeIf { it.intent === intent }?.requestCode
            "started" + (code?.let { " for result $it" } ?: "") + ": $intent" +
                (intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.takeIf { intent.action == Intent.ACTION_CHOOSER }
                    ?.let { " -> $it" } ?: "")
        }
        // The shadow lists keep growing, so the counters skip what an earlier report already
        // showed.
        val toasts = shadowOf(app).shownToasts.drop(toastsSeen).map { "toast: " + ReflectionHelpers.getField<String>(shadowOf(it), "text") }
        toastsSeen += toasts.size
        val broadcasts = shadowOf(app).broadcastIntents.drop(broadcastsSeen).map { "broadcast: $it" }
        broadcastsSeen += broadcasts.size
        return (reports + started + toasts + broadcasts).also { reports.clear() }
    }

    /** Starts one of the launcher's activities as another app would; its result is reported when it finishes. */
    fun startForResult(intent: Intent) {
        // Marked after open, so the activity on top is the one whose result closeTop reports.
        open(intent)
        requested.add(activity)
    }

    /** `result <requestCode> ok|cancel [...]`: the answer of the activity the launcher started for a result. A bound or
     * configured widget gets its id back (the system binds it on ok); `result 5402 ok <intent URI> <name>` returns a
     * legacy shortcut; `result 5404 ok <file>` returns a picked file. */
    fun result(words: List<String>, files: HostFileProvider? = null): String {
        val code = words.getOrNull(0)?.toIntOrNull()
        val ok = words.getOrNull(1)
        if (code == null || (ok != "ok" && ok != "cancel")) return "result <requestCode> ok|cancel [...]"
        val request = pendingRequest(code) ?: return "no request $code waits for a result"
        val data = Intent()
        // -1 stands for a request with no widget id.
        val widgetId = request.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        if (widgetId != -1) {
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            if (ok == "ok" && request.action == AppWidgetManager.ACTION_APPWIDGET_BIND) {
                // A bind request carries its provider. On ok it is bound in the shadow manager, as
                // the system would do.
                val provider = request.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, ComponentName::class.java)!!
                shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, provider)
            }
        }
        if (ok == "ok" && request.action == Intent.ACTION_CREATE_SHORTCUT) {
            // The name is the rest of the words: "result 5402 ok intent:#Intent;end My Mail" names
            // the shortcut "My Mail".
            if (words.size < 4) return "result $code ok <intent URI> <name>"
            @Suppress("DEPRECATION")
            data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.parseUri(words[2], 0))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, words.drop(3).joinToString(" "))
        }
        if (ok == "ok" && request.action == Intent.ACTION_GET_CONTENT) {
            // Must be an existing file. A relative path resolves against the working directory.
            val file = words.getOrNull(2)?.let(::File)?.takeIf { it.isFile } ?: return "result $code ok <file>"
            data.data = files?.share(file) ?: return "no document provider"
        }
        // Cancel sends the data too, so a widget id goes back either way.
        answer(code, if (ok == "ok") Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        return "answered $code $ok"
    }

    /** Answers the launcher's latest request for an activity's result; false if there is none waiting. */
    private fun answer(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val (request, requester) = forResult?.takeIf { it.first.requestCode == requestCode } ?: return false
        // Cleared before the answer, so a second answer to the same code finds nothing.
        forResult = null
        shadowOf(requester).receiveResult(request.intent, resultCode, data)
        idle()
        return true
    }

    /** The intent of the launcher's latest request for a result with [requestCode], if it waits for an answer. */
    private fun pendingRequest(requestCode: Int): Intent? {
        takeRequests()
        return forResult?.first?.takeIf { it.requestCode == requestCode }?.intent
    }

    /** The latest request for a result since the last call is the one an answer goes to, from the activity on top. */
    private fun takeRequests() {
        // Drains every request since the last call and keeps only the last one with a code of 0 or
        // more. When there is none, the earlier request stays.
        generateSequence { shadowOf(app).nextStartedActivityForResult }.lastOrNull { it.requestCode >= 0 }?.let { forResult = it to activity }
    }

    /** Answers the launcher's pending runtime permission request: the permissions asked for, or null if none. */
    fun answerPermissions(granted: Boolean): List<String>? {
        // The top activity is asked first.
        val (requester, request) = activities.reversed().map { it.get() }
            .firstNotNullOfOrNull { a -> shadowOf(a).lastRequestedPermission?.takeIf { it !== answeredPermission }?.let { a to it } }
            ?: return null
        answeredPermission = request
        val permissions = request.requestedPermissions
        // The shadow's permissions change first, so permission checks inside the callback agree
        // with the answer.
        if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The callback is called here directly, with one result for each permission asked for.
        requester.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        idle()
        return permissions.toList()
    }

    private fun resultName(code: Int) = when (code) {
        Activity.RESULT_OK -> "ok"
        Activity.RESULT_CANCELED -> "cancel"
        else -> code.toString()
    }

    /**
     * Sorted keys keep the output stable, and inner bundles nest: "{a=1, b={c=x}}".
     */
    private fun describe(extras: android.os.Bundle): String =
        extras.keySet().sorted().joinToString(", ", "{", "}") { key ->
            @Suppress("DEPRECATION")
            val value = extras.get(key)
            "$key=" + if (value is android.os.Bundle) describe(value) else value.toString()
        }

    /** Lets the main thread (its clock going on as the real one does) and the launcher's background work run until
     * both are quiet, then runs the main thread's delayed messages that fall due within about 2 s. */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        // The window is fixed now; anything scheduled later stays queued.
        val until = SystemClock.uptimeMillis() + 2000
        while (true) {
            settle()
            val next = looper.nextScheduledTaskTime.toMillis()
            // Stops when nothing is scheduled or when the next message lies past the window.
            if (next <= 0 || next > until) return
            // A message may already be due, so the wait is at least 0.
            looper.idleFor(Duration.ofMillis(maxOf(next - SystemClock.uptimeMillis(), 0)))
        }
    }

    /** Lets the main clock run [millis] ms, the launcher's background work and the wall clock keeping pace. */
    fun waitFor(millis: Long) {
        val until = SystemClock.uptimeMillis() + millis
        while (SystemClock.uptimeMillis() < until) {
            // 25 ms pass as steps of 10, 10 and 5.
            val step = minOf(10, until - SystemClock.uptimeMillis())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            // Real time passes too, for threads that wait on the wall clock.
            Thread.sleep(step)
        }
        idle()
    }

    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        // Ten quiet checks in a row (about 100 ms on both clocks) count as settled. After 1000
        // rounds, about 10 s, it gives up.
        var quiet = 0
        repeat(1000) {
            looper.idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            if (looper.isIdle && !backgroundBusy()) quiet++ else quiet = 0
            if (quiet >= 10) return
        }
    }

    /** Whether another thread of the launcher (a coroutine worker, Room's or an executor's, a database query in native
     * code) is running; a thread that waits in a native read, poll or for references is not. */
    private fun backgroundBusy(): Boolean = Thread.getAllStackTraces().any { (thread, stack) ->
        thread !== Thread.currentThread() && thread.state == Thread.State.RUNNABLE && stack.isNotEmpty() &&
            !(stack[0].isNativeMethod && WAITS.any { stack[0].className.startsWith(it) })
    }

    private val root: View get() = activity.window.decorView

    /** The visible views, one a line, indented by depth: class, id, text. */
    fun tree(): String = buildString { describe(root, 0, this) }

    private fun describe(view: View, depth: Int, out: StringBuilder) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown) return
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        idName(view)?.let { out.append(" #").append(it) }
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { out.append(" \"").append(it).append('"') }
        view.contentDescription?.takeIf { it.isNotEmpty() }?.let { out.append(" [").append(it).append(']') }
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
    }

    /**
     * An id with no resource entry gives null instead of an exception.
     */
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
        // Order: id name, then whole text ignoring case, then part of the text. Within each, the
        // first view in depth-first order wins.
        return views.firstOrNull { idName(it) == target }
            ?: views.firstOrNull { (it as? TextView)?.text?.toString().equals(target, ignoreCase = true) }
            ?: views.firstOrNull { (it as? TextView)?.text?.contains(target, ignoreCase = true) == true }
    }

    private fun clickable(view: View): View {
        var v: View? = view
        // Climbs to the nearest clickable ancestor, as a tap on a row's label lands on the row. If
        // there is none, the view itself is used.
        while (v != null && !v.isClickable && !v.isLongClickable) v = v.parent as? View
        return v ?: view
    }

    /** Clicks the view [target] ([find]): null if there is none, else whether the view took the click. */
    fun click(target: String): Boolean? = find(target)?.let { clickable(it).performClick().also { idle() } }

    fun longClick(target: String): Boolean? = find(target)?.let { clickable(it).performLongClick().also { idle() } }

    /** A tap at ([x], [y]) pixels of the window, e.g. on the side scrollbar's letters, which are drawn, not views. */
    fun touch(x: Float, y: Float) {
        // Down and up at the same moment.
        gesture(listOf(0L to (x to y), 0L to (x to y)))
    }

    /** Two taps at ([x], [y]), 100 ms apart. */
    fun doubleTap(x: Float, y: Float) {
        // No idle between the taps: idle would run delayed messages up to 2 s ahead, including
        // those the first tap posts. The second down comes 100 ms after the first.
        gesture(listOf(0L to (x to y), 50L to (x to y)), settle = false)
        gesture(listOf(50L to (x to y), 50L to (x to y)))
    }

    /** A long press at ([x], [y]): held past the long-press timeout. */
    fun press(x: Float, y: Float) {
        // Held for the timeout plus 200 ms of the main clock.
        gesture(listOf(0L to (x to y), ViewConfiguration.getLongPressTimeout() + 200L to (x to y)))
    }

    /** A move from ([x1], [y1]) to ([x2], [y2]) in ten steps over 100 ms: quick enough to count as a fling. */
    fun drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        // Eleven points, each 10 ms after the one before: "drag 0 0 100 0" moves x through 0, 10,
        // ..., 100.
        val points = (0..10).map { step -> (if (step == 0) 0L else 10L) to (x1 + (x2 - x1) * step / 10 to y1 + (y2 - y1) * step / 10) }
        gesture(points + (0L to points.last().second)) // the finger moves to the last point and lifts there, as on a phone
    }

    /** One pointer's gesture: down at the first point, moves to the middle ones and up at the last, each after the
     * given milliseconds of the main clock. */
    private fun gesture(points: List<Pair<Long, Pair<Float, Float>>>, settle: Boolean = true) {
        val looper = shadowOf(Looper.getMainLooper())
        var downTime = 0L
        points.forEachIndexed { i, (delay, point) ->
            if (delay > 0) looper.idleFor(Duration.ofMillis(delay))
            val now = SystemClock.uptimeMillis()
            // All events of a gesture share the down time.
            if (i == 0) downTime = now
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Coordinates are window pixels, since the event goes to the decor view. The meta
            // state is 0.
            val event = MotionEvent.obtain(downTime, now, action, point.first, point.second, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        if (settle) idle()
    }

    // The window's focused view (Robolectric's activity reports none as its current focus).
    private val focused: View? get() = activity.window.decorView.findFocus()

    /** Types [text] into the focused field, or into the search bar. */
    fun type(text: String): Boolean {
        // The field is focused first, in case it is the search bar found by id. The text is added
        // at its end.
        val field = focused as? EditText ?: find("toolbar_text") as? EditText ?: return false
        field.requestFocus()
        field.append(text)
        idle()
        return true
    }

    /** The IME action of the focused field (or the search bar), as the keyboard's action key (search, go, done) sends it; false without one. */
    fun enter(): Boolean {
        val field = focused as? EditText ?: find("toolbar_text") as? EditText ?: return false
        val action = (field.imeOptions and EditorInfo.IME_MASK_ACTION)
            .takeIf { it != EditorInfo.IME_ACTION_UNSPECIFIED && it != EditorInfo.IME_ACTION_NONE } ?: EditorInfo.IME_ACTION_DONE
        field.onEditorAction(action)
        idle()
        return true
    }

    fun key(name: String): Boolean {
        when (name) {
            "home" -> {
                // Home closes the launcher's own activities, then hands the launcher a HOME intent
                // through onNewIntent.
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
        // Before layout the size is 0, so the display's size is used instead: 720 x 1480 for the
        // configured w360dp-h740dp at xhdpi (2x).
        val width = root.width.takeIf { it > 0 } ?: app.resources.displayMetrics.widthPixels
        val height = root.height.takeIf { it > 0 } ?: app.resources.displayMetrics.heightPixels
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Drawn first, so transparent parts of the window show it.
        canvas.drawColor(WALLPAPER)
        root.draw(canvas)
        // absoluteFile gives a bare name like "shot.png" a parent directory to create.
        file.absoluteFile.parentFile?.mkdirs()
        // PNG is lossless, so the quality 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        private const val WALLPAPER = 0xFF37474F.toInt()
        /**
         * A RUNNABLE thread whose top frame is a native method of these packages is blocked in I/O
         * or on references, and counts as waiting.
         */
        private val WAITS = listOf("java.io.", "java.net.", "sun.nio.", "java.lang.ref.")

        /** The launcher's process ends: its graph is shut down and its statics, which Robolectric keeps, go. */
        fun endProcess(app: Application) {
            app.onTerminate()
            // The app class's static initialized flag is cleared, as it would be in a new process.
            ReflectionHelpers.setStaticField(app.javaClass, "initialized", false)
        }
    }

    fun stop() {
        while (activities.size > 1) closeTop()
        controller.pause().stop().destroy()
        idle()
    }

    /** The system ends the launcher's process and starts it again: what it stored stays, the rest goes. */
    fun restart(): LauncherSession {
        stop()
        // Emptied so that start's open does not pause and stop the destroyed activity again.
        activities.clear()
        endProcess(app)
        // The host created the Application before; here it is created again by hand.
        app.onCreate()
        return start()
    }
}

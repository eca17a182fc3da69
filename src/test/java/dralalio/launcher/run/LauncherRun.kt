package dralalio.launcher.run

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.system.exitProcess

/**
 * The README's start command: Robolectric is the host. Installs the apps of the file `launcher.apps` (and the
 * calendar of `launcher.calendar`, the preferences of `launcher.prefs`), starts the launcher, prints the visible view
 * tree and writes a PNG (`launcher.shot`); with `launcher.interactive=true` or `launcher.commands=<file>` it then takes
 * the commands of [HELP], one a line, and after each prints what the launcher did (started activities, results,
 * toasts, broadcasts, saved pictures).
 * Not a test: surefire leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w360dp-h740dp-xhdpi",
    shadows = [HostWallpaperManager::class, HostLauncherApps::class, HostAppWidgetHost::class],
)
class LauncherRun {
    @Test
    fun run() {
        // The host created this Application before the run, and the launcher started below runs in
        // it.
        val app = RuntimeEnvironment.getApplication()
        // Without the property, the file among the test resources is read, relative to the working
        // directory.
        val device = InstalledApps.read(hostFile("launcher.apps") ?: File("src/test/resources/launcher-apps.txt"))
        InstalledApps.install(app, device)
        val calendar = HostCalendarProvider.install(hostFile("launcher.calendar"))
        val files = HostFileProvider.install()
        hostFile("launcher.prefs")?.let(::writePrefs)
        val notifications = HostNotifications(app)
        // Apps, calendar, files and preferences are all in place before this start, so the
        // launcher's first start already sees them.
        val session = LauncherSession(app).start()
        print(session.tree())
        println("screenshot: " + session.shot(hostFile("launcher.shot") ?: File("target/launcher.png")))
        // Commands come only after the first tree and screenshot. A commands file alone is enough,
        // without launcher.interactive.
        if (System.getProperty("launcher.interactive") == "true" || scripted) commands(app, session, notifications, files)
        calendar.shutdown()
    }

    /**
     * Set when the instance is built, so it is ready before run reads it. An empty property counts
     * as none.
     */
    private val scripted = !System.getProperty("launcher.commands").isNullOrEmpty()

    private fun commands(app: Application, session: LauncherSession, notifications: HostNotifications, files: HostFileProvider) {
        // Only main puts this queue. A run started any other way that asks for commands finds no
        // queue, and the cast fails.
        @Suppress("UNCHECKED_CAST")
        val input = System.getProperties()[COMMANDS] as BlockingQueue<String>
        while (true) {
            print("> ")
            System.out.flush()
            // Blocks until the reader thread hands over a line. END comes after the last one, so
            // the end of the file or of standard input ends the loop.
            val line = input.take().trim()
            if (line == END) break
            // A terminal does not echo lines from a file, so they are printed after the prompt.
            if (scripted) println(line)
            val words = InstalledApps.words(line)
            val command = words.firstOrNull().orEmpty()
            // The raw rest of the line, spaces kept: "click Play Store" looks for "Play Store".
            val argument = line.substringAfter(' ', "").trim()
            // Words that are not numbers are left out, so "drag 10 20 x 300 20" still gives four
            // numbers.
            val numbers = words.drop(1).mapNotNull { it.toFloatOrNull() }
            when (command) {
                "" -> Unit
                "tree" -> print(session.tree())
                "click" -> println(clicked("clicked", argument, session.click(argument)))
                "longclick" -> println(clicked("long-clicked", argument, session.longClick(argument)))
                "touch", "doubletap", "press" -> if (numbers.size == 2) {
                    when (command) {
                        "touch" -> session.touch(numbers[0], numbers[1])
                        "doubletap" -> session.doubleTap(numbers[0], numbers[1])
                        else -> session.press(numbers[0], numbers[1])
                    }
                    println("$command $argument")
                } else println("$command <x> <y>")
                "drag" -> if (numbers.size == 4) {
                    session.drag(numbers[0], numbers[1], numbers[2], numbers[3])
                    println("dragged $argument")
                } else println("drag <x1> <y1> <x2> <y2>")
                "type" -> println(if (session.type(argument)) "typed $argument" else "no text field")
                "enter" -> println(if (session.enter()) "enter" else "no focused text field")
                "key" -> println(if (session.key(argument)) "key $argument" else "keys: home, back, menu")
                "wait" -> argument.toLongOrNull()?.let { session.waitFor(it); println("waited $it ms") } ?: println("wait <ms>")
                "intent" -> println(startIntent(session, words.drop(1)))
                "result" -> println(session.result(words.drop(1), files))
                "grant", "deny" -> println(
                    session.answerPermissions(command == "grant")?.let { (if (command == "grant") "granted " else "denied ") + it }
                        ?: "no permission request waits"
                )
                "access" -> println("notification access given to " + notifications.access().flattenToShortString()).also { session.idle() }
                "notify" -> println(
                    if (words.size < 5) "notify <package> <key> <title> <text> [media]"
                    else if (notifications.notify(words[1], words[2], words[3], words[4], words.getOrNull(5) == "media")) "posted ${words[2]}"
                    else "the launcher has no notification access (access)"
                ).also { session.idle() }
                "unnotify" -> println(if (notifications.remove(argument)) "removed $argument" else "no notification $argument").also { session.idle() }
                "media" -> if (words.size == 4) {
                    notifications.media(words[1], words[2], words[3])
                    session.idle()
                    println("playing ${words[2]} by ${words[3]} in ${words[1]}")
                } else println("media <package> <title> <artist>")
                "install" -> if (words.size >= 4) {
                    InstalledApps.installNow(app, InstalledApp(words[1], words[2], words.drop(3).joinToString(" ")))
                    session.idle()
                    println("installed ${words[1]}")
                } else println("install <package> <activity> <label>")
                "uninstall" -> if (InstalledApps.uninstall(app, argument)) {
                    session.idle()
                    println("uninstalled $argument")
                } else println("$argument is not installed")
                "prefs" -> android.preference.PreferenceManager.getDefaultSharedPreferences(app).all.toSortedMap()
                    .filterKeys { it.contains(argument) }.forEach { (key, value) -> println("$key=$value") }
                "restart" -> session.restart().also { println("the launcher's process ended and started again") }
                "shot" -> println("screenshot: " + session.shot(File(argument.ifEmpty { "target/launcher.png" })))
                "quit" -> break
                else -> println(HELP)
            }
            // Drained after every command, even an unknown or empty one, so the next command shows
            // only what is new.
            session.report().forEach(::println)
            files.newlySaved().forEach { println("saved: $it") }
        }
    }

    /**
     * Null means no view matched; false means the view has no listener of that kind.
     */
    private fun clicked(done: String, target: String, result: Boolean?) =
        when (result) {
            null -> "no view $target"
            true -> "$done $target"
            false -> "$target has no click of this kind"
        }

    /** `intent <component> [action] [key=value ...]`: a value true/false is a boolean, [a,b] a list of texts, and a key
     * `bundle/inner` puts `inner` into the bundle extra `bundle`. */
    private fun startIntent(session: LauncherSession, words: List<String>): String {
        val app = RuntimeEnvironment.getApplication()
        // The component needs a '/': "com.example/.Main" expands to com.example.Main. Without a
        // '/', the usage is returned.
        val component = words.firstOrNull()?.let { ComponentName.unflattenFromString(it) }
            ?: return "intent <package/.Activity> [action] [key=value ...]"
        // Checked first, because opening an unknown component would throw inside the session.
        if (runCatching { app.packageManager.getActivityInfo(component, 0) }.isFailure) return "no activity $component"
        val intent = Intent().setComponent(component)
        val extras = Bundle()
        for (word in words.drop(1)) {
            // A word without '=' is the action, and a later one replaces an earlier one.
            if ('=' !in word) {
                intent.action = word
                continue
            }
            // Split at the first '=' only, so "uri=a=b" gives the key uri and the text a=b.
            val (key, text) = word.split('=', limit = 2)
            // One level only: "a/b/c=1" puts "b/c" into the bundle a. Later keys with the same
            // prefix reuse that bundle.
            val bundle = if ('/' in key) extras.getBundle(key.substringBefore('/')) ?: Bundle().also { extras.putBundle(key.substringBefore('/'), it) } else extras
            val name = key.substringAfter('/')
            when {
                // Only the exact lowercase words are booleans; numbers stay text.
                text == "true" || text == "false" -> bundle.putBoolean(name, text.toBoolean())
                // Empty items are dropped: "[a,,b]" gives [a, b], and "[]" gives an empty list.
                text.startsWith("[") && text.endsWith("]") ->
                    bundle.putStringArrayList(name, ArrayList(text.trim('[', ']').split(',').filter { it.isNotEmpty() }))
                else -> bundle.putString(name, text)
            }
        }
        session.startForResult(intent.putExtras(extras))
        return "started $intent"
    }

    /** Preferences a phone already has, `key=value` a line (true/false, whole numbers, else text). */
    private fun writePrefs(file: File) {
        val editor = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            // Every kept line needs an '='; a line without one ends the run with an exception.
            val (key, value) = line.split('=', limit = 2).map { it.trim() }
            when {
                value == "true" || value == "false" -> editor.putBoolean(key, value.toBoolean())
                // Order matters: "5" is an Int, "3000000000" only fits a Long, and "1.5" is a
                // Float.
                value.toIntOrNull() != null -> editor.putInt(key, value.toInt())
                value.toLongOrNull() != null -> editor.putLong(key, value.toLong())
                value.toFloatOrNull() != null -> editor.putFloat(key, value.toFloat())
                else -> editor.putString(key, value)
            }
        }
        // commit writes before returning, so the launcher started next reads these values.
        editor.commit()
    }
}

/** The file that the property [name] names; a relative one is read from the directory Maven was started in. */
fun hostFile(name: String): File? = System.getProperty(name).takeUnless { it.isNullOrEmpty() }
    ?.let { File(it).takeIf(File::isAbsolute) ?: File(System.getProperty("launcher.start.dir", "."), it) }

/**
 * System properties are the one map that main and the sandboxed run both see.
 */
private const val COMMANDS = "launcher.commands.queue"
/**
 * Marks the end of input. It starts with a NUL character, so a typed "end" is not it.
 */
private const val END = "\u0000end"
private const val HELP = "commands: tree, click <id or text>, longclick <id or text>, touch|doubletap|press <x> <y>, " +
    "drag <x1> <y1> <x2> <y2>, type <text>, enter, key home|back|menu, wait <ms>, " +
    "intent <package/.Activity> [action] [key=value ...], result <requestCode> ok|cancel [...], grant, deny, access, " +
    "notify <package> <key> <title> <text> [media], unnotify <key>, media <package> <title> <artist>, " +
    "install <package> <activity> <label>, uninstall <package>, prefs [text], restart, shot <file>, quit"

fun main() {
    // The typed commands (or those of the file launcher.commands: Maven reads what is piped in before the run starts)
    // are read here, outside Robolectric's sandbox, and handed to the run through a queue. A relative file is read
    // from the directory Maven was started in.
    val commands = LinkedBlockingQueue<String>()
    System.getProperties()[COMMANDS] = commands
    val file = hostFile("launcher.commands")
    // Checked here, so an unreadable file ends the program with code 2 before the run starts.
    if (file != null && !file.canRead()) {
        System.err.println("Cannot read the commands file $file")
        exitProcess(2)
    }
    // A daemon thread, so a read still waiting on standard input does not hold the JVM open. Lines
    // are queued ahead of the run.
    Thread {
        (file?.bufferedReader() ?: System.`in`.bufferedReader()).forEachLine { commands.put(it) }
        commands.put(END)
    }.apply { isDaemon = true }.start()
    val result = JUnitCore.runClasses(LauncherRun::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    // The exit code is 0 when the run passed and 1 when it failed; 2 is used only for an
    // unreadable commands file.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

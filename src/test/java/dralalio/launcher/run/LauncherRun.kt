package dralalio.launcher.run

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
 * The README's start command: Robolectric is the host. Installs the apps of the file `launcher.apps`, starts the
 * launcher, prints the visible view tree and writes a PNG (`launcher.shot`); with `launcher.interactive=true` it then
 * reads commands: tree, click <id or text>, longclick <id or text>, touch <x> <y> (pixels), type <text>,
 * key home|back|menu, shot <file>, quit.
 * Not a test: surefire leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = [HostWallpaperManager::class])
class LauncherRun {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        InstalledApps.install(app, InstalledApps.read(File(System.getProperty("launcher.apps", "src/test/resources/launcher-apps.txt"))))
        val session = LauncherSession(app).start()
        print(session.tree())
        println("screenshot: " + session.shot(File(System.getProperty("launcher.shot", "target/launcher.png"))))
        val scripted = !System.getProperty("launcher.commands").isNullOrEmpty()
        if (System.getProperty("launcher.interactive") != "true" && !scripted) return
        @Suppress("UNCHECKED_CAST")
        val input = System.getProperties()[COMMANDS] as BlockingQueue<String>
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.take().trim()
            if (line == END) break
            val command = line.substringBefore(' ')
            val argument = line.substringAfter(' ', "").trim()
            when (command) {
                "" -> Unit
                "tree" -> print(session.tree())
                "click" -> println(clicked("clicked", argument, session.click(argument)))
                "longclick" -> println(clicked("long-clicked", argument, session.longClick(argument)))
                "touch" -> argument.split(' ').mapNotNull { it.toFloatOrNull() }.takeIf { it.size == 2 }
                    ?.let { session.touch(it[0], it[1]); println("touched $argument") } ?: println("touch <x> <y>")
                "type" -> println(if (session.type(argument)) "typed $argument" else "no text field")
                "key" -> println(if (session.key(argument)) "key $argument" else "keys: home, back, menu")
                "shot" -> println("screenshot: " + session.shot(File(argument.ifEmpty { "target/launcher.png" })))
                "quit" -> break
                else -> println(
                    "commands: tree, click <id or text>, longclick <id or text>, touch <x> <y>, type <text>, " +
                        "key home|back|menu, shot <file>, quit"
                )
            }
            session.startedActivities().forEach { println("started: $it") }
        }
    }

    private fun clicked(done: String, target: String, result: Boolean?) =
        when (result) {
            null -> "no view $target"
            true -> "$done $target"
            false -> "$target has no click of this kind"
        }
}

private const val COMMANDS = "launcher.commands.queue"
private const val END = "\u0000end"

fun main() {
    // The typed commands (or those of the file launcher.commands: Maven reads what is piped in before the run starts)
    // are read here, outside Robolectric's sandbox, and handed to the run through a queue.
    val commands = LinkedBlockingQueue<String>()
    System.getProperties()[COMMANDS] = commands
    val file = System.getProperty("launcher.commands").orEmpty()
    Thread {
        (if (file.isEmpty()) System.`in`.bufferedReader() else File(file).bufferedReader()).forEachLine { commands.put(it) }
        commands.put(END)
    }.apply { isDaemon = true }.start()
    val result = JUnitCore.runClasses(LauncherRun::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

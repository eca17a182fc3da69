package dralalio.launcher.settings

import android.content.ComponentName
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.run.HostAppWidgetHost
import dralalio.launcher.run.HostLauncherApps
import dralalio.launcher.run.HostWallpaperManager
import dralalio.launcher.run.InstalledApp
import dralalio.launcher.run.InstalledApps
import dralalio.launcher.run.LauncherSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The launcher's settings, opened from its menu as a user opens them, with the apps of the runner's file installed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w360dp-h740dp-xhdpi",
    shadows = [HostWallpaperManager::class, HostLauncherApps::class, HostAppWidgetHost::class],
)
/**
 * Each test leaves the process through endProcess, so the next one starts the launcher fresh.
 */
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication

    @Test
    fun listsItsRowsAndARowOpensItsDialog() {
        val session = openSettings()
        val rows = session.activity.findViewById<RecyclerView>(R.id.settings_list)
        // Only the rows laid out as children are read. take(6) then checks the first six and lets
        // later rows change without breaking this test.
        val titles = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.header_text_view).text.toString() }
        assertEquals(listOf("Font", "Background", "Text color", "Wallpaper", "Icon pack", "Icon shape"), titles.take(6))
        session.click("Icon shape")
        val sheet = LauncherApplication.from(app).dialogManager.getCurrentDialog() as SelectionSheet<*>
        assertEquals("Icon shape", sheet.getTitle().toString())
        assertNotNull(session.find("Rounded square"))
    }

    @Test
    fun aChosenFontRestartsTheHomeScreenInIt() {
        var session = openSettings()
        session.click("Font")
        // getLocationOnScreen fills the array as x then y, so row[1] is the top of the "System
        // font" row.
        val row = IntArray(2).also(session.find("System font")!!::getLocationOnScreen)
        assertTrue(row[1] < session.activity.window.decorView.height) // the sheet stands on the screen, not hidden below it
        session.click("System font")
        // The pick restarts the home screen. The wait gives that time to finish before home brings
        // it forward.
        session.waitFor(1000)
        session.key("home")
        assertEquals(Typeface.DEFAULT, (session.find("Phone") as TextView).typeface)

        // The running session is reused, so the second pick starts from the state the first pick
        // left.
        session = openSettings(session)
        session.click("Font")
        session.click("Niagara")
        session.waitFor(1000)
        session.key("home")
        assertNotEquals(Typeface.DEFAULT, (session.find("Phone") as TextView).typeface)
        // The -1 default makes a missing value fail this check instead of matching it.
        assertEquals(2, LauncherApplication.from(app).prefs.getInt("dralalio.launcher.key.FONT_TYPE", -1))
    }

    @Test
    fun theHomeScreenRecreatedUnderTheSettingsLeavesThemTheNextSheet() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        val session = LauncherSession(app).start()
        val home = session.activity
        // home is taken before openSettings, because afterwards session.activity is the settings
        // activity.
        openSettings(session)
        home.recreate() // as AppCompat recreates it under the settings for a new night mode
        session.idle()
        session.click("Font")
        assertNotNull(session.find("System font"))
    }

    @Test
    fun aDarkTextColorRecreatesTheHomeScreenWithDarkText() {
        val session = openSettings()
        session.click("Text color")
        session.click("Dark")
        session.key("back") // the sheet closes, and the pick takes effect
        session.key("home")
        assertEquals(Color.BLACK, (session.find("Phone") as TextView).currentTextColor)
    }

    @Test
    fun withTheSearchGestureHomeOpensTheSearchWhoseFirstMatchOpens() {
        val session = openSettings()
        session.key("home")
        session.waitFor(500)
        session.key("home")
        // Without the search gesture, two home presses 500 ms apart open no search.
        assertNull(session.find("toolbar_text"))

        // openSettings returns the same session, so the row is clicked on it.
        openSettings(session).click("Search gesture")
        session.key("home")
        session.waitFor(500)
        session.key("home")
        session.type("Cal")
        session.enter()
        assertEquals(
            listOf(ComponentName("com.android.calculator2", "com.android.calculator2.Calculator")),
            session.startedActivities().map { it.component },
        )
    }

    @Test
    fun aShortcutAddedFromTheSettingsIsPinnedStartsAndIsStillThereAfterARestart() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")).apply {
            shortcutConfigs.add(InstalledApp("com.android.chrome", "org.chromium.chrome.browser.BookmarkShortcut", "Chrome bookmark"))
        })
        var session = openSettings(LauncherSession(app).start())
        // Drags up by 1000 px to scroll the settings list, so that the "Add shortcut" row can be
        // found.
        session.drag(360f, 1300f, 360f, 300f)
        session.click("Add shortcut")
        session.startedActivities()
        session.click("Chrome bookmark")
        val page = "https://example.com/page"
        // The third entry is an Intent URI in Intent.toUri form ("...#Intent;...;end"), and the
        // fourth is the label the home tile then shows.
        session.result(listOf("5402", "ok", "$page#Intent;action=android.intent.action.VIEW;package=com.android.chrome;end", "Example page"))
        session.startedActivities()
        session.key("home")
        assertEquals(true, session.click("Example page"))
        assertEquals(listOf(page), session.startedActivities().map { it.dataString })
        // After the restart the tile must still open the same page, so the shortcut has to survive
        // the process ending.
        session = session.restart()
        assertEquals(true, session.click("Example page"))
        assertEquals(listOf(page), session.startedActivities().map { it.dataString })
    }

    // The menu key opens "At a glance", whose last row opens the settings on top of the home screen.
    private fun openSettings(running: LauncherSession? = null): LauncherSession {
        val session = running ?: run {
            InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
            LauncherSession(app).start()
        }
        session.key("menu")
        session.click("Settings")
        session.startedActivities()
        assertEquals(SettingsActivity::class.java, session.activity.javaClass)
        return session
    }

    @After
    fun endProcess() = LauncherSession.endProcess(app)
}

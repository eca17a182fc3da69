package dralalio.launcher.ui

import android.content.ComponentName
import android.widget.TextView
import app.weather.ActionsDialogModel
import app.weather.AppItem
import app.weather.HiddenAppsSettingsPage
import app.weather.ScreenConfig
import common.SectionHeader
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.run.HostAppWidgetHost
import dralalio.launcher.run.HostLauncherApps
import dralalio.launcher.run.HostWallpaperManager
import dralalio.launcher.run.InstalledApps
import dralalio.launcher.run.LauncherSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The launcher started as Android starts it, with the apps of the runner's file installed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w360dp-h740dp-xhdpi",
    shadows = [HostWallpaperManager::class, HostLauncherApps::class, HostAppWidgetHost::class],
)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication

    @Test
    fun listsTheAppsUnderTheirLettersAndStartsAgainWithoutTheFirstRunSetup() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        val first = LauncherSession(app).start()
        assertEquals(listOf("Phone", "Messages", "Chrome", "Camera"), titles(first))

        // A touch on the top of the side scrollbar opens the list of all apps at its first letter.
        val scrollbar = first.activity.findViewById<android.view.View>(R.id.scroll_view)
        val at = IntArray(2).also(scrollbar::getLocationInWindow)
        first.touch(at[0] + scrollbar.width - 2f, at[1] + 2f)
        val rows = LauncherApplication.from(app).bannerHelper.getAdapter().getTiles().map {
            when (it) {
                is SectionHeader -> "[${it.section.label}]"
                is AppItem -> it.record.label.toString()
                else -> it.javaClass.simpleName
            }
        }
        assertEquals(
            listOf(
                "[C]", "Calculator", "Calendar", "Camera", "Chrome", "Clock", "Contacts", "[F]", "Files", "[G]", "Gmail",
                "[M]", "Maps", "Messages", "[P]", "Phone", "Photos", "Play Store", "[S]", "Settings", "[Y]", "YouTube",
            ),
            rows,
        )
        assertEquals(listOf("Calculator", "Calendar", "Camera"), titles(first).filter { it.length > 1 }.take(3))

        // The user empties the favourites; the launcher's process ends and starts again.
        LauncherApplication.from(app).categories.getFavorites().setItems(emptyList())
        first.idle()
        first.stop()
        endProcess()
        app.onCreate()
        val second = LauncherSession(app).start()
        assertNotNull(second.find("clock_text_view"))
        assertEquals(listOf<String>(), titles(second).filter { it in listOf("Phone", "Messages", "Chrome", "Camera") })
        assertEquals(1, LauncherApplication.from(app).prefs.getInt("dralalio.launcher.key.BOOT_STATE", 0))
    }

    @Test
    fun aTapOpensTheAppAndALongPressItsPopup() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        val session = LauncherSession(app).start()
        assertEquals(true, session.click("Phone"))
        assertEquals(
            listOf(ComponentName("com.google.android.dialer", "com.google.android.dialer.extensions.GoogleDialtactsActivity")),
            session.startedActivities().map { it.component },
        )
        assertEquals(true, session.longClick("Messages"))
        val popup = LauncherApplication.from(app).dialogManager.getCurrentDialog() as ActionsDialogModel
        assertEquals("com.google.android.apps.messaging", popup.config.config.packageName)
    }

    @Test
    fun aShortcutInAnAppsPopupStartsIt() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")).apply {
            shortcuts.add(Triple("com.android.chrome", "incognito", "New incognito tab"))
        })
        val session = LauncherSession(app).start()
        session.longClick("Chrome")
        assertEquals(true, session.click("New incognito tab"))
        assertEquals(listOf("com.android.chrome"), session.startedActivities().map { it.`package` })
    }

    @Test
    fun hidingAnAppFromItsPopupTakesItOutOfTheListOntoTheHiddenAppsPage() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        val session = LauncherSession(app).start()
        val launcher = LauncherApplication.from(app)
        val listed = { launcher.bannerHelper.getAdapter().getTiles().mapNotNull { (it as? AppItem)?.record?.label?.toString() } }
        // The list of all apps, at its first letter.
        val scrollbar = session.activity.findViewById<android.view.View>(R.id.scroll_view)
        val at = IntArray(2).also(scrollbar::getLocationInWindow)
        session.touch(at[0] + scrollbar.width - 2f, at[1] + 2f)
        session.longClick("Camera")
        session.click("Hide app")
        assertEquals(true, session.click("Hide app")) // the dialog's button
        assertEquals(listOf("Camera"), launcher.categories.getHidden().getItems().map { it.label.toString() })
        assertEquals(false, "Camera" in listed())

        // The hide-apps tip's action (ResetItemsAction) opens the page of the hidden apps; its button shows one again.
        HiddenAppsSettingsPage.showHiddenAppsOrConfirm(launcher)
        session.idle()
        assertEquals(listOf("Camera"), listed())
        assertEquals(true, session.click("button_touch_bounds"))
        assertEquals(listOf<String>(), listed())
        assertEquals(listOf<Any>(), launcher.categories.getHidden().getItems())
    }

    @Test
    fun theSelectAppsScreenTakesTapsOnSuggestedAndListedAppsAndItsDoneButtonLeavesIt() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        val session = LauncherSession(app).start()
        val launcher = LauncherApplication.from(app)
        // With no hidden apps, the hide-apps tip's action explains them and opens the select-apps screen.
        HiddenAppsSettingsPage.showHiddenAppsOrConfirm(launcher)
        session.idle()
        session.click("Hide apps")
        // Calculator is among the suggestions at the top; Camera is tapped where it is listed again, under its letter.
        session.click("Calculator")
        val list = session.activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .last { it.findViewById<TextView>(R.id.title)?.text == "Camera" }.performClick()
        session.idle()
        // The done button (the FAB) takes touches.
        val fab = session.activity.findViewById<android.view.View>(R.id.large_fab)
        val at = IntArray(2).also(fab::getLocationInWindow)
        session.touch(at[0] + fab.width / 2f, at[1] + fab.height / 2f)
        assertEquals(ScreenConfig.HOME, launcher.bannerHelper.currentScreenType())
        assertEquals(listOf("Calculator", "Camera"), launcher.categories.getHidden().getItems().map { it.label.toString() })
    }

    // The launcher's process ends: its graph is shut down and its statics, which Robolectric keeps between tests, go.
    @After
    fun endProcess() {
        app.onTerminate()
        LauncherApplication::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
    }

    // The app names and letters the home list shows, top to bottom.
    private fun titles(session: LauncherSession): List<String> {
        val list = session.activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull {
            it.findViewById<TextView>(R.id.title)?.text?.toString() ?: (it as? TextView)?.text?.toString()
        }
    }
}

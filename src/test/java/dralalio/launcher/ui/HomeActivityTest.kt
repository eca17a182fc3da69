package dralalio.launcher.ui

import android.content.ComponentName
import android.widget.TextView
import androidx.core.view.drawToBitmap
import app.weather.ActionsDialogModel
import app.weather.AppItem
import app.weather.ScreenConfig
import app.weather.WidgetConfigDialog
import common.SectionHeader
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.run.HostAppWidgetHost
import dralalio.launcher.run.HostLauncherApps
import dralalio.launcher.run.HostNotifications
import dralalio.launcher.run.HostWallpaperManager
import dralalio.launcher.run.InstalledApp
import dralalio.launcher.run.InstalledApps
import dralalio.launcher.run.LauncherSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
        // The touch lands 2 px inside the scrollbar's right edge and top, where its first letter
        // sits.
        first.touch(at[0] + scrollbar.width - 2f, at[1] + 2f)
        // The tiles come from the adapter, not the views, so rows below the screen are listed too.
        val rows = LauncherApplication.from(app).screens.getAdapter().getTiles().map {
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
        // Letter headers are one character long, and the length filter drops them, leaving the
        // first three apps.
        assertEquals(listOf("Calculator", "Calendar", "Camera"), titles(first).filter { it.length > 1 }.take(3))

        // The user empties the favourites; the launcher's process ends and starts again.
        LauncherApplication.from(app).categories.getFavorites().setItems(emptyList())
        // The empty favourites must be saved before the restart reads them.
        first.idle()
        val second = first.restart()
        assertNotNull(second.find("clock_text_view"))
        // The restart must not refill the favourites, because the first-run setup does not run
        // again.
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
        assertEquals("com.google.android.apps.messaging", popup.item.config.packageName)
    }

    @Test
    fun anUninstalledAppLeavesHomeAndTheListAndComesBackWhenInstalledAgain() {
        val device = InstalledApps.read(File("src/test/resources/launcher-apps.txt"))
        InstalledApps.install(app, device)
        val session = LauncherSession(app).start()
        InstalledApps.uninstall(app, "com.google.android.apps.messaging")
        // The launcher has to handle the removal before the list is read.
        session.idle()
        assertEquals(listOf("Phone", "Chrome", "Camera"), titles(session))
        // This reads the grid anew on each call, so it sees the state after each change.
        val visible = { LauncherApplication.from(app).homeGrid.getVisibleApps().map { it.label.toString() } }
        assertEquals(false, "Messages" in visible())

        InstalledApps.installNow(app, device.apps.single { it.label == "Messages" })
        session.idle()
        assertEquals(listOf("Phone", "Messages", "Chrome", "Camera"), titles(session))
        assertEquals(true, "Messages" in visible())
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
        val listed = { launcher.screens.getAdapter().getTiles().mapNotNull { (it as? AppItem)?.record?.label?.toString() } }
        // The list of all apps, at its first letter.
        val scrollbar = session.activity.findViewById<android.view.View>(R.id.scroll_view)
        val at = IntArray(2).also(scrollbar::getLocationInWindow)
        session.touch(at[0] + scrollbar.width - 2f, at[1] + 2f)
        session.longClick("Camera")
        // This is the popup's row. It opens a dialog whose button has the same name.
        session.click("Hide app")
        assertEquals(true, session.click("Hide app")) // the dialog's button
        assertEquals(listOf("Camera"), launcher.categories.getHidden().getItems().map { it.label.toString() })
        assertEquals(false, "Camera" in listed())

        // The hide-apps tip ("Show me how", "Tidy up your app list") opens the hidden apps' page; its button shows one again.
        session.key("home")
        session.click("Show me how")
        session.click("Sure")
        assertEquals(listOf("Camera"), listed())
        // The button shows the only hidden app again, which leaves the hidden list empty.
        assertEquals(true, session.click("button_touch_bounds"))
        assertEquals(listOf<String>(), listed())
        assertEquals(listOf<Any>(), launcher.categories.getHidden().getItems())
    }

    @Test
    fun theSelectAppsScreenTakesTapsOnSuggestedAndListedAppsAndItsDoneButtonLeavesIt() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        val session = LauncherSession(app).start()
        val launcher = LauncherApplication.from(app)
        // With no hidden apps, the hide-apps tip explains them and opens the select-apps screen.
        session.click("Show me how")
        session.click("Sure")
        session.click("Hide apps")
        // Calculator is among the suggestions at the top; Camera is tapped where it is listed again, under its letter.
        session.click("Calculator")
        val list = session.activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .last { it.findViewById<TextView>(R.id.title)?.text == "Camera" }.performClick()
        session.idle()
        // The done button (the FAB) takes touches.
        val fab = centre(session, "large_fab")
        // A touch at the FAB's centre goes through touch dispatch, so it fails if something on top
        // takes the touch.
        session.touch(fab[0], fab[1])
        assertEquals(ScreenConfig.HOME, launcher.screens.currentState)
        assertEquals(listOf("Calculator", "Camera"), launcher.categories.getHidden().getItems().map { it.label.toString() })
    }

    @Test
    fun theTipsShowTogetherAndTheOnboardingBundleLeadsToItsTips() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        val session = LauncherSession(app).start()
        assertNotNull(session.find("Please update the launcher: this version is out of date"))
        assertEquals(true, session.click("Show me how"))
        // Only the tapped tip goes away, and the others stay on the screen.
        assertNull(session.find("Show me how"))
        assertNotNull(session.find("Please update the launcher: this version is out of date"))
        assertNotNull(session.find("Tidy up your app list"))
        assertNotNull(session.find("Notifications on your home screen"))
    }

    @Test
    fun aNotificationOfAFavouriteShowsItsPreviewOnTheTileUntilItIsRemoved() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true).commit()
        val session = LauncherSession(app).start()
        val host = HostNotifications(app).also { it.access() }
        host.notify("com.google.android.apps.messaging", "m1", "Ann", "Lunch at noon?", false)
        session.idle()
        assertNotNull(session.find("Lunch at noon?"))
        host.remove("m1")
        session.idle()
        assertNull(session.find("Lunch at noon?"))
    }

    @Test
    fun aWidgetIsAddedFromThePickerOpensItsOptionsOnALongPressAndIsRemoved() {
        val device = InstalledApps.read(File("src/test/resources/launcher-apps.txt"))
        device.widgets.add(InstalledApp("com.google.android.deskclock", "com.android.alarmclock.DigitalAppWidgetProvider", "Digital clock") to null)
        InstalledApps.install(app, device)
        var session = LauncherSession(app).start()
        val widgetOnHome = { session.find("widget_container") != null }
        // Cancel comes first: it must add no widget. Only then does "ok" add one, which stays for
        // the checks below.
        for (answer in listOf("cancel", "ok")) {
            session.key("menu")
            session.click("Add a widget")
            session.click("Clock")
            session.result(listOf("5398", answer))
            session.key("home")
            assertEquals(answer == "ok", widgetOnHome())
        }

        // "container" is the widget's view on home, and a long press on it opens its options.
        assertEquals(true, session.longClick("container"))
        assertEquals(WidgetConfigDialog::class.java, LauncherApplication.from(app).dialogManager.getCurrentDialog()!!.javaClass)
        session.click("Remove")
        assertNotNull(session.find("Remove this widget from the home screen?"))
        session.click("Okay")
        assertEquals(false, widgetOnHome())
        session = session.restart()
        assertEquals(false, widgetOnHome())
    }

    @Test
    fun aSwipeOnAnAppOpensItsPickedSwipeActionOnceSwipeActionsAreOn() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")).apply {
            shortcuts.add(Triple("com.android.chrome", "newtab", "New tab"))
        })
        val session = LauncherSession(app).start()
        // Drags 550 px to the right across Chrome's row and returns what the drag started.
        val swipeChrome = { val y = centre(session, "Chrome")[1]; session.drag(100f, y, 650f, y); session.startedActivities() }
        // Swipe actions off: a swipe is the tile's own tap.
        assertEquals(listOf<String?>(null), swipeChrome().map { it.getStringExtra("shortcut") })
        session.longClick("Chrome")
        session.click("Edit swipe actions")
        session.click("Enable")
        session.longClick("Chrome")
        session.click("Edit swipe actions")
        session.click("New tab")
        assertEquals(listOf<String?>("newtab"), swipeChrome().map { it.getStringExtra("shortcut") })
        // The swipe leaves the Chrome tile on home.
        assertNotNull(session.find("Chrome"))
    }

    @Test
    fun movingThePaddingHandleMovesTheHomeContentAlsoAfterARestart() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        var session = LauncherSession(app).start()
        val tops = { listOf("clock_text_view", "Phone").map { centre(session, it)[1] } }
        val before = tops()
        session.key("menu")
        session.click("Move")
        val handle = centre(session, "resize_handle_padding")
        session.drag(handle[0], handle[1], handle[0], handle[1] + 300f)
        session.key("back")
        val moved = tops().zip(before) { after, was -> after - was }
        // At xhdpi, 8 dp is 16 px. A 300 px drag lands at 288 or 304, so the 8 px tolerance admits
        // the nearer step, 304.
        assertEquals(300f, moved[0], 8f) // the padding moves in 8 dp steps
        // The clock and the first app move by exactly the same amount.
        assertEquals(moved[0], moved[1], 0f)
        session = session.restart()
        // The moved amount must survive the restart exactly, with no tolerance.
        assertEquals(moved, tops().zip(before) { after, was -> after - was })
    }

    @Test
    fun anIconPickedFromAPackInAnAppsEditIconShowsOnItsTileAlsoAfterARestart() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")).apply {
            packs.add("com.test.iconpack" to "Test Icons")
        })
        var session = LauncherSession(app).start()
        val chromeIconCentre = {
            val icon = (session.find("Chrome")!!.parent as android.view.View).findViewById<android.view.View>(R.id.icon)
            icon.drawToBitmap().getPixel(icon.width / 2, icon.height / 2)
        }
        session.longClick("Chrome")
        session.click("Edit icon")
        session.click("Test Icons")
        session.key("back") // the sheet closes, the pack's icons open
        val round = centre(session, "pack round") // the first icon, below the bar
        session.touch(round[0], round[1])
        // The icon's centre pixel is compared, so a tile still drawing the app's own icon fails
        // the check.
        assertEquals(0xFFFF9800.toInt(), chromeIconCentre()) // pack_round's colour
        session = session.restart()
        assertEquals(0xFFFF9800.toInt(), chromeIconCentre())
    }

    private fun centre(session: LauncherSession, target: String): FloatArray {
        val view = session.find(target)!!
        // These are window coordinates, the same space that touch and drag take in this file.
        val at = IntArray(2).also(view::getLocationInWindow)
        return floatArrayOf(at[0] + view.width / 2f, at[1] + view.height / 2f)
    }

    @After
    fun endProcess() = LauncherSession.endProcess(app)

    // The app names and letters the home list shows, top to bottom.
    private fun titles(session: LauncherSession): List<String> {
        val list = session.activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull {
            // App rows carry R.id.title, and letter rows are plain TextViews. Anything else is
            // skipped.
            it.findViewById<TextView>(R.id.title)?.text?.toString() ?: (it as? TextView)?.text?.toString()
        }
    }

    @Test
    fun anUpgradeStoresTheNewVersionSoItsMigrationsRunOnlyOnce() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("dralalio.launcher.key.VERSION_NAME", 400).commit()
        LauncherSession(app).start()
        // After start the stored value is the current one, so the next start finds no upgrade to
        // migrate.
        assertEquals(452, LauncherApplication.from(app).prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0))
    }
}

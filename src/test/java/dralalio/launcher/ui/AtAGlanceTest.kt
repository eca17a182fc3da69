package dralalio.launcher.ui

import android.Manifest
import android.content.Intent
import android.preference.PreferenceManager
import android.provider.CalendarContract
import app.weather.CalendarSelector
import dralalio.launcher.backend.WeatherServer
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.ActionDialog
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.run.HostAppWidgetHost
import dralalio.launcher.run.HostCalendarProvider
import dralalio.launcher.run.HostLauncherApps
import dralalio.launcher.run.HostWallpaperManager
import dralalio.launcher.run.InstalledApps
import dralalio.launcher.run.LauncherSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** "At a glance": its settings sheet, the date that opens the agenda, and the weather and events on home. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w360dp-h740dp-xhdpi",
    shadows = [HostWallpaperManager::class, HostLauncherApps::class, HostAppWidgetHost::class],
)
class AtAGlanceTest {
    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private lateinit var calendar: HostCalendarProvider

    @Before
    fun installApps() {
        InstalledApps.install(app, InstalledApps.read(File("src/test/resources/launcher-apps.txt")))
        // The provider is kept so endProcess can shut it down.
        calendar = HostCalendarProvider.install(File("src/test/resources/launcher-calendar.txt"))
    }

    @Test
    fun theSheetsRowsOpenTheirDialogsOnTheFirstTap() {
        val session = LauncherSession(app).start()
        session.key("menu")
        for (row in listOf("Weather", "Battery")) {
            session.click(row)
            assertEquals(row, topTitle())
            // "Keep disabled" closes each dialog, so the next row is tapped on the sheet again, as
            // the test's name requires.
            session.click("Keep disabled")
        }
        session.click("Date and events")
        assertEquals("Date and events", topTitle())
        session.click("Upcoming events")
        assertEquals("Upcoming events", topTitle())
        assertNotNull(session.find("event_text_primary"))
        assertNotNull(session.find("Unlock with Pro"))
        session.click("Keep disabled")
        session.click("Calendars")
        assertEquals("Calendars", topTitle())
    }

    @Test
    fun theDateOpensTheAgendaWithTheCalendarsEvents() {
        val session = LauncherSession(app).start()
        session.click("date_text_view")
        assertEquals("Agenda", topTitle())
        session.click("Okay")
        // Answering the permission request closes the agenda, leaving no dialog on top.
        assertNotNull(session.answerPermissions(true))
        assertNull(LauncherApplication.from(app).dialogManager.getCurrentDialog())

        session.click("date_text_view")
        // The permission is granted now, so the same tap opens the CalendarSelector with the
        // file's events.
        assertTrue(LauncherApplication.from(app).dialogManager.getCurrentDialog() is CalendarSelector)
        assertNotNull(session.find("Team meeting"))
        session.click("Dentist")
        val view = session.startedActivities().single { it.action == Intent.ACTION_VIEW }
        // Only the ACTION_VIEW intent is checked, and its data must lie under the calendar
        // provider's authority.
        assertEquals(CalendarContract.AUTHORITY, view.data?.authority)
    }

    @Test
    fun unpaidTheGlanceShowsNeitherTheNextEventNorTheForecastThoughTheirSwitchesAreOn() {
        // The permission, both switches and a location are all set before start. This leaves the
        // unpaid state as the only thing that can hide the event and the forecast.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true)
            .putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 48.21f)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", 16.37f)
            .commit()
        // The weather server has a forecast of now (the setting weather_server_url points at this machine).
        val now = System.currentTimeMillis() / 1000
        // The timestamps are now in seconds, so the forecast counts as current.
        val forecast = File.createTempFile("forecast", ".json").apply {
            writeText("""{"timestamp": $now, "forecast": {"current": {"time": $now, "temperature": 21.4, "wind_speed": 3.2,
            "weather": [{"id": 800, "description": "clear sky", "icon": "01d"}]}, "minutely": [], "hourly": [], "daily": []}}""")
        }
        // The server is stopped in finally, so its port is freed even when an assertion fails.
        val server = WeatherServer.start(forecast.toPath(), 8765, "local-weather-token")
        try {
            val session = LauncherSession(app).start()
            // The date shows, which proves the glance is drawn while weather and events are
            // absent.
            assertNotNull(session.find("date_text_view"))
            assertNull(session.find("weather_temperature"))
            assertNull(session.find("event_text_primary"))
        } finally {
            server.stop(0)
        }
    }

    @After
    fun endProcess() {
        calendar.shutdown()
        LauncherSession.endProcess(app)
    }

    // The title of the dialog on top.
    private fun topTitle(): String? = when (val dialog = LauncherApplication.from(app).dialogManager.getCurrentDialog()) {
        is ActionDialog -> dialog.title.toString()
        is SelectionSheet<*> -> dialog.getTitle().toString()
        else -> null
    }
}

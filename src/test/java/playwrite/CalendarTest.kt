/*
 * Drives the tablet calendar of Play & Write with touches along its time line and checks the first
 * six values the simulated device holds. The device's place is set as system properties before
 * each test and cleared after. Each test stores its scenes and triggers in Garden before
 * openCalendar starts the app. touch only works after that, since it reads the size of the
 * calendar that openCalendar looks up and draws. A gesture is one DOWN, MOVEs to the hours being
 * checked, and one UP.
 */
package playwrite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.ui.playwritescreen.CalendarView
import home.Home
import home.Home.clickOn
import home.Home.connectInterface
import home.Home.goTo
import home.Home.layOut
import home.Home.openProject
import home.Home.playFor
import home.Home.settle
import home.Home.v
import home.StoredProject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import schedule.CalendarTrigger.TriggerType
import java.time.Duration
import standin.xhl.SimulatedLightingInterface as Device

/** The calendar of Play & Write, on a tablet: scrolling through today plays the scenes that trigger then. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    private lateinit var main: MainActivity
    private val garden = StoredProject("Garden")
    /**
     * Milliseconds in an hour, since trigger times are milliseconds from 00:00: 18 * hour =
     * 64,800,000 is 18:00.
     */
    private val hour = 3_600_000L

    @Before
    fun tabletOnTheEquatorAt90East() {
        Home.tablet()
        System.setProperty(Device.LATITUDE_PROPERTY, "0")
        System.setProperty(Device.LONGITUDE_PROPERTY, "90")
    }

    @After
    fun clearPlace() {
        // System properties belong to the whole JVM, so clearing them keeps this place out of
        // tests that run later in it.
        System.clearProperty(Device.LATITUDE_PROPERTY)
        System.clearProperty(Device.LONGITUDE_PROPERTY)
    }

    /**
     * The first six values in two groups of three, so 255, 0, 0, 0, 0, 255 becomes [[255, 0, 0],
     * [0, 0, 255]]. The tests expect the groups in the order their fixtures were created.
     */
    private fun device() = Device.dmxValues(0).take(6).chunked(3)
    private lateinit var calendar: CalendarView

    /** The app from its start to Play & Write with its calendar open on today. */
    private fun openCalendar() {
        main = Home.start()
        main.openProject("Garden")
        main.connectInterface()
        main.goTo(R.id.nav_play_write)
        main.window.decorView.clickOn(R.id.calendar_button)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Laying out before the calendar is looked up gives it the size that the bitmap below and
        // every touch read; createBitmap throws on a zero width or height.
        main.window.decorView.layOut()
        calendar = main.v<CalendarView>(R.id.calendar_view)
        // Drawing once onto an off-screen bitmap of its own size runs the calendar's drawing
        // before any touch arrives.
        calendar.draw(Canvas(Bitmap.createBitmap(calendar.width, calendar.height, Bitmap.Config.ARGB_8888)))
    }

    /** A touch on the calendar's line of the time of day, which runs one hour a 26th of the width from 00:00 on. */
    private fun touch(action: Int, hours: Float) =
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, calendar.width / 26f * (1 + hours), calendar.height * 0.9f, 0)
                    .also { calendar.dispatchTouchEvent(it); it.recycle() }

    @Test
    fun scrollingThroughTheDayPlaysTheTriggeredScenesWithTheSunOfTheDevicesPlace() {
        val border = garden.zone()
        // On the equator at 90° east, the sun sets near 12:00 UTC all the year round.
        garden.trigger(garden.scene(garden.project.zones[0], "Glow", garden.fixtures(1), Color2(red = 255, dimmer = 255)), TriggerType.SUNSET, 0)
        // Evening goes by the clock, not the sun, and its fixture is border's, the second group of
        // device().
        garden.trigger(garden.scene(border, "Evening", garden.fixtures(1, border), Color2(blue = 255, dimmer = 255)), TriggerType.TIME, 18 * hour)
        openCalendar()
        // The gesture starts at 00:00, x = width / 26; with a width of 2600 that is 100, and the
        // move to 11 hours goes to 2600 / 26 * 12 = 1200.
        touch(MotionEvent.ACTION_DOWN, 0f)
        touch(MotionEvent.ACTION_MOVE, 11f)
        playFor(100)
        // A check that nothing lit cannot wait for a change, so the test sleeps a fixed 100 ms and
        // then asserts both groups are still zero.
        Thread.sleep(100)
        assertEquals(List(2) { listOf(0, 0, 0) }, device())
        // Past the sunset near 12:00, so Glow's red is expected in the first group while Evening's
        // blue is not yet.
        touch(MotionEvent.ACTION_MOVE, 13f)
        playFor(100)
        settle { device() == listOf(listOf(255, 0, 0), listOf(0, 0, 0)) }
        // Half an hour past Evening's 18:00, so its blue joins Glow's red.
        touch(MotionEvent.ACTION_MOVE, 18.5f)
        playFor(100)
        settle { device() == listOf(listOf(255, 0, 0), listOf(0, 0, 255)) }
        touch(MotionEvent.ACTION_UP, 18.5f)
    }

    @Test
    fun scrollingBackHalfAnHourClearsAndATapLandsOnATriggerWithinHalfAnHour() {
        val border = garden.zone()
        val lamp = garden.fixtures(1, border)
        garden.trigger(garden.scene(border, "Morning", lamp, Color2(red = 255, dimmer = 255)), TriggerType.TIME, 6 * hour)
        garden.trigger(garden.scene(border, "Evening", lamp, Color2(blue = 255, dimmer = 255)), TriggerType.TIME, 18 * hour)
        openCalendar()
        val red = listOf(255, 0, 0)
        val dark = listOf(0, 0, 0)
        // The lamp's group is the first, as the only fixture this test creates.
        fun lamp() = device()[0]

        touch(MotionEvent.ACTION_DOWN, 0f)
        // 7 is past Morning's 06:00, so red; back to 6.75 is still past it and stays red; 5 is
        // before it and goes dark; 6.5 is past it again and red returns.
        for ((hours, colour) in listOf(7f to red, 6.75f to red, 5f to dark, 6.5f to red)) {
            touch(MotionEvent.ACTION_MOVE, hours)
            playFor(100)
            settle { lamp() == colour }
        }
        touch(MotionEvent.ACTION_UP, 6.5f)

        // Taps, a DOWN and UP at one hour each: 17.6 is 24 minutes short of Evening's 18:00 and
        // should give its blue; 12 is six hours from both triggers and should leave the lamp dark.
        for ((hours, colour) in listOf(17.6f to listOf(0, 0, 255), 12f to dark)) {
            touch(MotionEvent.ACTION_DOWN, hours)
            touch(MotionEvent.ACTION_UP, hours)
            playFor(100)
            settle { lamp() == colour }
        }
    }
}

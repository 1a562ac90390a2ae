/*
 * Drives the app's HardwareModel, the evsaLio reporter, against the Device class. Each listener
 * callback is recorded as a string in events, and awaitEvent idles the main looper until an
 * expected string appears. Device behaviour is set through system properties, which reset clears
 * before every test along with Device.reset. started scans, connected also connects, and show and
 * write build a show and send it to the device. After each test, disconnect waits for the device
 * to close. The sunrise test calls the static createDeviceProfile alone and never sets model.
 */
package evsalio

import android.os.Looper.getMainLooper
import app.calendar.ProgressMessenger
import app.device.DeviceInfo
import app.device.DeviceListener
import app.device.HardwareErrorCode
import app.project.Fixture
import app.project.FixtureEffects
import app.project.ShowZoneList
import app.project.Zone
import colour.Color2
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import dmx.address.DmxPatch
import effect.StaticBasicEffect
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import schedule.Schedule
import standin.xhl.SimulatedLightingInterface as Device
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = ArcolisDesignerApplication::class)
class HardwareModelTest {

    /**
     * Each callback adds one string of a fixed form, such as "connected <uid>". awaitEvent and the
     * assertions match these strings exactly, so the forms must stay in step with the tests.
     */
    private val events = ArrayList<String>()
    /**
     * Holds the collection from the latest onDevicesFound, so tests can inspect the interface that
     * was found.
     */
    private var devices: Collection<DeviceInfo> = emptyList()
    private var error: Pair<HardwareErrorCode, String>? = null
    /**
     * Set only by started. disconnect checks isInitialized because the sunrise test never starts a
     * model.
     */
    private lateinit var model: HardwareModel

    private val listener = object : DeviceListener {
        override fun onHardwareInitialised(version: String) { events += "init $version" }
        override fun onScanStarted() { events += "scan" }
        override fun onScanStopped() { events += "scanned" }
        override fun onDevicesFound(devices: Collection<DeviceInfo>) { events += "found ${devices.size}"; this@HardwareModelTest.devices = devices }
        override fun onDeviceConnecting(deviceUID: String) { events += "connecting $deviceUID" }
        override fun onDeviceConnected(deviceUID: String) { events += "connected $deviceUID" }
        override fun onDeviceDisconnected(deviceUID: String?) { events += "disconnected $deviceUID" }
        override fun onHardwareError(errorPair: Pair<HardwareErrorCode, String>, deviceUID: String?) {
            events += "error ${errorPair.first} $deviceUID"; error = errorPair
        }
    }

    /** Runs the main looper until the listener has heard [event], for 5 s at most. */
    private fun awaitEvent(event: String) {
        // The loop polls every 10 ms. Each pass runs the tasks posted to the main looper and
        // sleeps so work on other threads can go on. After 5 s the assertion fails and shows the
        // events heard so far.
        val end = System.currentTimeMillis() + 5000
        while (event !in events && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no '$event' in $events", event in events)
    }

    private fun started(): HardwareModel {
        // The model is the application's reporter, not a new instance, so it carries that app's
        // state.
        model = ArcolisDesignerApplication.instance.evsaLio.reporter
        model.setListener(listener)
        model.start()
        // Returns only after the first scan ends, so devices is already filled.
        awaitEvent("scanned")
        return model
    }

    private fun connected(): HardwareModel = started().apply {
        // Connects with no password, which only works when no password property is set.
        connectDevice(Device.UID)
        awaitEvent("connected ${Device.UID}")
    }

    /** An RGB strip of [cells] cells patched at [address]. */
    private fun rgbStrip(address: Int, cells: Int = 2, zone: Zone? = null) = Fixture(
        1, "F$address", zone, Fixture.FixtureLayout.STRIP, cells, 1, "Strip", SslLibrary(1, "RGB",
            arrayListOf(LightChannel(presetIndex = 0), LightChannel(presetIndex = 1), LightChannel(presetIndex = 2))),
        0f, 0f, Fixture.FixtureShape.SQUARE, Fixture.FixtureSize.M, 0, null, DmxPatch(address))

    /** A show of [zones] zones, each with one RGB strip and one red scene of 1 s that loops 3 times. */
    private fun show(zones: Int) = ShowZoneList().apply {
        // Zone i's strip is patched at 512 + 10 × i. With two zones that gives 512 and 522, and
        // the write test checks 522.
        for (i in 0 until zones) {
            val fixture = rgbStrip(512 + 10 * i)
            val zone = Zone(i.toLong(), "Z$i", "Zone $i", fixtures = arrayListOf(fixture))
            val scene = Schedule(0L, "S$i", "Scene $i", priority = 3)
            scene.addTimeline(FixtureEffects(1, "T$i").apply {
                addEffect(StaticBasicEffect(1, "Red", 0f, arrayOf<String>()).apply {
                    setColours(listOf(Color2(red = 255)))
                    addFixture(fixture)
                    setDuration(1000)
                })
            })
            // addZone returns the added zone entry, and the scene is attached to it.
            addZone(zone).addSceneFor(scene)
        }
    }

    /**
     * Progress reports are ignored. writeShow returns null on success and an exception when the
     * show is refused.
     */
    private fun write(show: ShowZoneList) = model.writeShow(show,
        ProgressMessenger(ArcolisDesignerApplication.instance) { _, _ -> })

    @Before
    fun reset() {
        // Clears every property a test may set, so one test's device settings cannot reach the
        // next.
        listOf(Device.PASSWORD_PROPERTY, Device.FIRMWARE_TOO_OLD_PROPERTY, Device.LATITUDE_PROPERTY,
            Device.LONGITUDE_PROPERTY, Device.TIME_ZONE_PROPERTY).forEach { System.clearProperty(it) }
        Device.reset()
    }

    @After
    fun disconnect() {
        // Closes the device and stops this app's DMX timer before the next test's app starts
        events.clear()
        // Waits only when a device is still connected; otherwise there is nothing to close.
        if (::model.isInitialized && model.getConnectedDeviceUid() != null) awaitEvent("disconnected ${Device.UID}")
    }

    @Test
    fun scanFindsTheInterfaceAndRefreshFindsItAgain() {
        started()
        // The init event carries the hardware library's version string.
        assertTrue(events.toString(), "init ${Device.LIBRARY_VERSION}" in events)
        val device = devices.single()
        assertEquals(Device.UID, device.uid)
        assertEquals(Device.NAME, device.name)
        assertEquals("2.03", device.version)

        events.clear()
        model.startScan()
        awaitEvent("scanned")
        // A refresh first reports no devices, then announces the scan, then finds the interface
        // again and ends.
        assertEquals(listOf("found 0", "scan", "found 1", "scanned"), events)
    }

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneConnects() {
        System.setProperty(Device.PASSWORD_PROPERTY, "secret")
        // With the password property set, a wrong password is refused with INVALID_PASSWORD and
        // the device UID. The model stays disconnected.
        started().connectDevice(Device.UID, "wrong")
        awaitEvent("error INVALID_PASSWORD ${Device.UID}")
        assertFalse(model.isConnected())

        // The same model then connects with the right password, with no new scan.
        model.connectDevice(Device.UID, "secret")
        awaitEvent("connected ${Device.UID}")
        assertTrue(model.isConnected())
        assertEquals(Device.UID, model.getActiveDevice()?.uid)
    }

    @Test
    fun oldFirmwareIsRefused() {
        System.setProperty(Device.FIRMWARE_TOO_OLD_PROPERTY, "true")
        // A too-old flag refuses the connection, and the device reports version 1.00 instead of
        // 2.03.
        started().connectDevice(Device.UID)
        awaitEvent("error FIRMWARE_TOO_OLD ${Device.UID}")
        assertFalse(model.isConnected())
        assertEquals("1.00", devices.single().version)
    }

    @Test
    fun connectedDeviceGivesItsLimitsAndPlaceUnderTheKeysConfigAndTheCalendarRead() {
        System.setProperty(Device.LATITUDE_PROPERTY, "48.85")
        System.setProperty(Device.LONGITUDE_PROPERTY, "2.35")
        // The offset is given in minutes: 120 minutes × 60 = 7200, the seconds under
        // TZOffsetSeconds.
        System.setProperty(Device.TIME_ZONE_PROPERTY, "120")
        val info = connected().getActiveDevice()!!.deviceInfo2
        assertEquals(Device.MAX_CHANNEL_COUNT, info["MaxChannelCount"])
        assertEquals(Device.MAX_ZONE_COUNT, info["MaxZoneCount"])
        assertEquals(Device.MAX_SCENE_COUNT, info["MaxSceneCount"])
        assertEquals(Device.MAX_STEP_COUNT, info["MaxStepCount"])
        assertEquals(Device.MAX_STEP_COUNT_INSIDE_SCENE, info["MaxStepCountInsideScene"])
        assertEquals(Device.MAX_TIME_TRIGGER_COUNT, info["MaxTimeTriggerCount"])
        assertEquals(true, info["IsMaskAvailable"])
        assertEquals(48.85, info["LatitudeDegrees"])
        assertEquals(2.35, info["LongitudeDegrees"])
        assertEquals(7200, info["TZOffsetSeconds"])
    }

    @Test
    fun fixtureColoursReachTheDeviceAtTheirPatchedAddresses() {
        connected()
        // The strip at 522 with two cells uses six channels. 522 = 1 × 512 + 10, which is index 10
        // of universe 1. So indexes 10 to 15 hold 255, 128, 0, 1, 2, 3, and indexes 9 and 16 stay
        // 0.
        model.sendFixtureData(rgbStrip(512 + 10), arrayOf(Color2(255, 128, 0), Color2(1, 2, 3)))
        // Without a profile a cell takes one channel, the dimmer
        val dimmer = rgbStrip(3, cells = 1).apply { sslLibrary = null }
        // With no profile, only the dimmer value 77 is sent, at index 3 of universe 0. The red of
        // 9 is not sent.
        model.sendFixtureData(dimmer, arrayOf(Color2(red = 9, dimmer = 77)))
        val end = System.currentTimeMillis() + 5000
        // Values reach the device asynchronously. The loop polls for up to 5 s until both
        // addresses are non-zero.
        while ((Device.dmxValues(1)[10] == 0 || Device.dmxValues(0)[3] == 0) && System.currentTimeMillis() < end) Thread.sleep(10)
        assertArrayEquals(intArrayOf(0, 255, 128, 0, 1, 2, 3, 0), Device.dmxValues(1).copyOfRange(9, 17))
        assertArrayEquals(intArrayOf(0, 77, 0), Device.dmxValues(0).copyOfRange(2, 5))
    }

    @Test
    fun showIsBuiltAndWrittenAndTheDeviceHoldsItsZonesAndScenes() {
        connected()
        val show = show(2)
        // Counted before building, so the test can show that the objects built for the write are
        // all freed afterwards.
        val objectsBefore = Device.liveObjectCount()
        // An empty list means every scene is within the device's limits.
        assertEquals(emptyList<String?>(), model.verifyShowScenes(show))
        assertNull(write(show))

        val written = Device.writtenShow()
        assertNotNull(written)
        assertEquals(listOf("Zone 0", "Zone 1"), written.zones.map { it.name })
        val scene = written.zones[1].scenes.single()
        assertEquals("Scene 1", scene.name)
        assertEquals(3, scene.loopCount)
        // The scene's waits add up to the effect's duration of 1000 ms.
        assertEquals(1000L, scene.waitTimes.sum())
        // Zone 1's strip is patched at 522: red on its two cells
        assertArrayEquals(intArrayOf(255, 0, 0, 255, 0, 0), scene.steps[0].copyOfRange(522, 528))
        // In zone 1's mask, channel 522 is used and zone 0's channel 512 is not.
        assertTrue(written.zones[1].channels[522] && !written.zones[1].channels[512])
        // The built show is freed once written
        assertEquals(objectsBefore, Device.liveObjectCount())
    }

    @Test
    fun showPastTheLimitsIsRefusedWithItsScenesListedAndNothingWritten() {
        connected()
        // Zones are numbered from 0 to MAX_ZONE_COUNT, so only the last zone's scene, named with
        // that count, is over the limit and listed.
        val show = show(Device.MAX_ZONE_COUNT + 1)
        assertEquals(listOf("Scene ${Device.MAX_ZONE_COUNT}"), model.verifyShowScenes(show))
        // The refusal comes back as an IllegalStateException, and the device holds no show.
        assertTrue(write(show) is IllegalStateException)
        assertNull(Device.writtenShow())
    }

    @Test
    fun sunriseAndSunsetMatchTheAlmanac() {
        fun check(latitude: Double, longitude: Double, tzHours: Int, sunrise: String, sunset: String) {
            val date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(2024, Calendar.JUNE, 21) }
            // rise and set are divided by 60 000 and compared with the almanac minutes, so they
            // are milliseconds after local midnight. For example, "04:43" gives 4 × 60 + 43 = 283
            // minutes, and a 3-minute tolerance is allowed.
            val (rise, set) = HardwareModel.createDeviceProfile(date, tzHours * 3600, latitude, longitude)!!
            fun minutes(hhmm: String) = hhmm.substringBefore(':').toLong() * 60 + hhmm.substringAfter(':').toLong()
            assertEquals(minutes(sunrise).toDouble(), rise / 60_000.0, 3.0)
            assertEquals(minutes(sunset).toDouble(), set / 60_000.0, 3.0)
        }
        // Published almanac times, 21 June 2024, local clock time
        check(51.5074, -0.1278, 1, "04:43", "21:21") // London, BST (UTC+1)
        check(-33.8688, 151.2093, 10, "07:00", "16:54") // Sydney, AEST (UTC+10)
        // Tromsø: midnight sun, no sunset that day
        assertNull(HardwareModel.createDeviceProfile(Calendar.getInstance().apply { set(2024, Calendar.JUNE, 21) }, 7200, 69.65, 18.96))
    }
}

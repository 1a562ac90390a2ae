// Stand-in for the hardware library's native side (libxhl, not available): one simulated DMX lighting interface on USB or the network, reached through the Robolectric shadows of the com.gartaro.xhl.declaration Native* classes in this package.
package standin.xhl;

import com.gartaro.xhl.CallBackEnumerate;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_Bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The simulated device and the native objects the library makes for it. A scan finds the device;
 * it opens unless a password is set and the credential given differs, or its firmware is set too
 * old; it keeps the DMX values sent to each of its universes; it keeps the last show written to
 * it, and refuses one past its limits; its clock gives a latitude, longitude and time zone.
 *
 * <p>Settings, read as system properties when used:
 * <ul>
 * <li>{@value #PASSWORD_PROPERTY}: the device's password; unset, it asks for none.</li>
 * <li>{@value #FIRMWARE_TOO_OLD_PROPERTY}: "true" makes its firmware too old for the library.</li>
 * <li>{@value #NETWORK_PROPERTY}: "true" puts it on the network instead of USB.</li>
 * <li>{@value #LATITUDE_PROPERTY}, {@value #LONGITUDE_PROPERTY}: its place in degrees, north and
 * east.</li>
 * <li>{@value #TIME_ZONE_PROPERTY}: its time zone, in minutes from UTC.</li>
 * </ul>
 *
 * <p>Handles are the longs the Java side holds for native objects; 0 means none. The state
 * numbers and enumeration codes are those of XHL_Device.DeviceState, XHL_Bus and XHL.XHL_ErrorCode.
 */
public final class SimulatedLightingInterface {

    public static final String PASSWORD_PROPERTY = "stub.device.password";
    public static final String FIRMWARE_TOO_OLD_PROPERTY = "stub.device.firmwareTooOld";
    public static final String NETWORK_PROPERTY = "stub.device.network";
    public static final String LATITUDE_PROPERTY = "stub.device.latitude";
    public static final String LONGITUDE_PROPERTY = "stub.device.longitude";
    public static final String TIME_ZONE_PROPERTY = "stub.device.timeZoneMinutes";

    public static final String LIBRARY_VERSION = "1.0.0 (stand-in)";
    public static final String UID = "SIM-000001";
    public static final String NAME = "Lighting interface";
    public static final String TYPE_NAME = "Simulated DMX interface";

    /** Firmware versions in BCD: 2.03, and 1.00 when set too old. */
    static final int FIRMWARE_VERSION = 0x0203;
    static final int OLD_FIRMWARE_VERSION = 0x0100;

    public static final int UNIVERSE_COUNT = 2;
    public static final int CHANNELS_PER_UNIVERSE = 512;

    // Limits of the show memory
    public static final int MAX_CHANNEL_COUNT = UNIVERSE_COUNT * CHANNELS_PER_UNIVERSE;
    public static final int MAX_ZONE_COUNT = 5;
    public static final int MAX_SCENE_COUNT = 200;
    public static final int MAX_STEP_COUNT = 864000000;
    public static final int MAX_STEP_COUNT_INSIDE_SCENE = 4320000;
    public static final int MAX_TIME_TRIGGER_COUNT = 40;

    static final double DEFAULT_LATITUDE = 51.4779;
    static final double DEFAULT_LONGITUDE = -0.0015;
    static final int DEFAULT_TIME_ZONE_MINUTES = 0;

    // XHL_Device.DeviceState
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTED = 1;
    static final int STATE_PASSWORD_NEEDED = 2;
    static final int STATE_FIRMWARE_TOO_OLD = 3;

    // XHL_DmxUniverse.XHL_IoMode
    static final int IO_MODE_NOT_SET = -1;
    static final int IO_MODE_INPUT = 0;
    static final int IO_MODE_OUTPUT = 1;

    // XHL_Interface.InterfaceType
    static final int IT_USB = 0;
    static final int IT_DMX_IO = 3;
    static final int IT_RTC = 8;
    static final int IT_FIRMWARE_MANAGEMENT = 10;
    static final int IT_NSA = 27;

    // Fixed handles of the device and its interfaces
    static final long DEVICE = 1;
    static final long USB_INTERFACE = 10;
    static final long DMX_IO_INTERFACE = 11;
    static final long NSA_INTERFACE = 12;
    static final long RTC_INTERFACE = 13;
    static final long FIRMWARE_INTERFACE = 14;
    static final long FIRST_UNIVERSE = 21;

    /** Condition types (XHL_NsaTcaCondition.ConditionType) that are time triggers. */
    static final int FIRST_TIME_CONDITION = 3;
    static final int LAST_TIME_CONDITION = 8;

    // ------------------------------------------------------------------
    // Native objects of a show
    // ------------------------------------------------------------------

    static final class Show {
        int channelCount;
        String name = "";
        int zoneMergeMode;
        int[] channelTypes = {};
        final List<Long> zones = new ArrayList<>();
    }

    static final class Zone {
        final long show;
        final boolean[] channels;
        String name = "";
        int sceneMergeMode;
        long startScene;
        final List<Long> scenes = new ArrayList<>();

        Zone(long show, boolean[] channels) {
            this.show = show;
            this.channels = channels;
        }
    }

    static final class Scene {
        final long show;
        String name = "";
        int loopCount;
        boolean stopAtEnd;
        final List<Long> steps = new ArrayList<>();

        Scene(long show) {
            this.show = show;
        }
    }

    static final class Step {
        final long show;
        int[] values = {};
        boolean fade;
        long waitTime;

        Step(long show) {
            this.show = show;
        }
    }

    static final class Tca {
        final long show;
        String name = "";
        final List<Long> triggers = new ArrayList<>();
        final List<Long> conditions = new ArrayList<>();
        final List<Long> actions = new ArrayList<>();

        Tca(long show) {
            this.show = show;
        }
    }

    /** A trigger or condition: its type and the values it was made with. */
    static final class Condition {
        final long show;
        final int type;
        final long[] values;

        Condition(long show, int type, long... values) {
            this.show = show;
            this.type = type;
            this.values = values;
        }
    }

    /** An action starting a scene. */
    static final class Action {
        final long show;
        final long scene;
        final boolean inAllZones;

        Action(long show, long scene, boolean inAllZones) {
            this.show = show;
            this.scene = scene;
            this.inAllZones = inAllZones;
        }
    }

    // ------------------------------------------------------------------
    // What the device keeps of a written show
    // ------------------------------------------------------------------

    /** A show as the device stored it. */
    public static final class WrittenShow {
        public final String name;
        public final int channelCount;
        public final List<WrittenZone> zones;
        public final int timeTriggerCount;

        WrittenShow(String name, int channelCount, List<WrittenZone> zones, int timeTriggerCount) {
            this.name = name;
            this.channelCount = channelCount;
            this.zones = zones;
            this.timeTriggerCount = timeTriggerCount;
        }

        public int sceneCount() {
            int count = 0;
            for (WrittenZone zone : zones) count += zone.scenes.size();
            return count;
        }
    }

    public static final class WrittenZone {
        public final String name;
        public final boolean[] channels;
        public final List<WrittenScene> scenes;

        WrittenZone(String name, boolean[] channels, List<WrittenScene> scenes) {
            this.name = name;
            this.channels = channels;
            this.scenes = scenes;
        }
    }

    public static final class WrittenScene {
        public final String name;
        public final int loopCount;
        /** Channel values of each step. */
        public final List<int[]> steps;
        /** How long each step is held, in ms. */
        public final List<Long> waitTimes;

        WrittenScene(String name, int loopCount, List<int[]> steps, List<Long> waitTimes) {
            this.name = name;
            this.loopCount = loopCount;
            this.steps = steps;
            this.waitTimes = waitTimes;
        }
    }

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    private static boolean enumerated;
    private static boolean open;
    private static int state = -1;
    private static String credential;
    private static final int[] ioModes = new int[UNIVERSE_COUNT];
    private static final int[][] universeValues = new int[UNIVERSE_COUNT][CHANNELS_PER_UNIVERSE];
    private static WrittenShow writtenShow;
    private static long nextHandle = 1000;
    private static final Map<Long, Object> objects = new HashMap<>();

    private SimulatedLightingInterface() {
    }

    /** Back to a device never scanned, closed, with no DMX values and no show; settings stay. */
    public static synchronized void reset() {
        enumerated = false;
        open = false;
        state = -1;
        credential = null;
        Arrays.fill(ioModes, IO_MODE_NOT_SET);
        for (int[] values : universeValues) Arrays.fill(values, 0);
        writtenShow = null;
        objects.clear();
    }

    static {
        reset();
    }

    // ------------------------------------------------------------------
    // For tests
    // ------------------------------------------------------------------

    /** The DMX values last sent to the universe (0-based), a copy. */
    public static synchronized int[] dmxValues(int universe) {
        return universeValues[universe].clone();
    }

    /** The last show written to the device, null before one. */
    public static synchronized WrittenShow writtenShow() {
        return writtenShow;
    }

    /** The number of native objects (shows, zones, scenes, steps, ...) not yet deleted. */
    public static synchronized int liveObjectCount() {
        return objects.size();
    }

    // ------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------

    static String password() {
        String password = System.getProperty(PASSWORD_PROPERTY);
        return password == null || password.isEmpty() ? null : password;
    }

    static boolean firmwareTooOld() {
        return Boolean.parseBoolean(System.getProperty(FIRMWARE_TOO_OLD_PROPERTY));
    }

    static XHL_Bus.BusType busType() {
        return Boolean.parseBoolean(System.getProperty(NETWORK_PROPERTY)) ? XHL_Bus.BusType.BT_DasNet : XHL_Bus.BusType.BT_DasUsb;
    }

    static double latitude() {
        return doubleProperty(LATITUDE_PROPERTY, DEFAULT_LATITUDE);
    }

    static double longitude() {
        return doubleProperty(LONGITUDE_PROPERTY, DEFAULT_LONGITUDE);
    }

    static int timeZoneMinutes() {
        String value = System.getProperty(TIME_ZONE_PROPERTY);
        try {
            return value == null ? DEFAULT_TIME_ZONE_MINUTES : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_TIME_ZONE_MINUTES;
        }
    }

    private static double doubleProperty(String name, double fallback) {
        String value = System.getProperty(name);
        try {
            return value == null ? fallback : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------
    // Library and device
    // ------------------------------------------------------------------

    /** A scan: the device is found, with its support state, and the callback hears the end. */
    static int enumerate(Object callBack) {
        synchronized (SimulatedLightingInterface.class) {
            enumerated = true;
        }
        if (callBack instanceof CallBackEnumerate) {
            CallBackEnumerate enumerate = (CallBackEnumerate) callBack;
            enumerate.OnDeviceFound(firmwareTooOld()
                    ? XHL_Bus.SupportState.SS_SupportedButTooOldFirmware
                    : XHL_Bus.SupportState.SS_Supported, NAME, UID);
            enumerate.OnEndEnumerate(XHL.XHL_ErrorCode.XHL_Error_NoError);
        }
        return XHL.XHL_ErrorCode.XHL_Error_NoError.getValue();
    }

    static synchronized int deviceCount() {
        return enumerated ? 1 : 0;
    }

    static synchronized long device(int index) {
        return enumerated && index == 0 ? DEVICE : 0;
    }

    static synchronized int deviceState() {
        if (state < 0) state = firmwareTooOld() ? STATE_FIRMWARE_TOO_OLD : STATE_DISCONNECTED;
        return state;
    }

    static synchronized void setCredential(String value) {
        credential = value;
    }

    /** Opens unless the firmware is too old or a password is set and the credential differs. */
    static synchronized boolean open() {
        if (firmwareTooOld()) {
            open = false;
            state = STATE_FIRMWARE_TOO_OLD;
        } else if (password() != null && !password().equals(credential)) {
            open = false;
            state = STATE_PASSWORD_NEEDED;
        } else {
            open = true;
            state = STATE_CONNECTED;
        }
        return open;
    }

    static synchronized void close() {
        open = false;
        state = firmwareTooOld() ? STATE_FIRMWARE_TOO_OLD : STATE_DISCONNECTED;
        Arrays.fill(ioModes, IO_MODE_NOT_SET);
    }

    static synchronized boolean isOpen() {
        return open;
    }

    static boolean isInterfaceSupported(int interfaceType) {
        return interfaceHandle(interfaceType) != 0;
    }

    static long interfaceHandle(int interfaceType) {
        switch (interfaceType) {
            case IT_USB:
                return USB_INTERFACE;
            case IT_DMX_IO:
                return DMX_IO_INTERFACE;
            case IT_RTC:
                return RTC_INTERFACE;
            case IT_FIRMWARE_MANAGEMENT:
                return FIRMWARE_INTERFACE;
            case IT_NSA:
                return NSA_INTERFACE;
            default:
                return 0;
        }
    }

    static int firmwareVersion() {
        return firmwareTooOld() ? OLD_FIRMWARE_VERSION : FIRMWARE_VERSION;
    }

    /** A BCD version as text: 0x0203 gives "2.03". */
    static String bcdVersionToString(int bcdVersion) {
        return bcdToInt((bcdVersion >> 8) & 0xFF) + "." + String.format("%02d", bcdToInt(bcdVersion & 0xFF));
    }

    private static int bcdToInt(int bcd) {
        return ((bcd >> 4) & 0xF) * 10 + (bcd & 0xF);
    }

    // ------------------------------------------------------------------
    // DMX
    // ------------------------------------------------------------------

    static synchronized boolean setDmxIoMode() {
        return open;
    }

    static long universe(long index) {
        return index >= 0 && index < UNIVERSE_COUNT ? FIRST_UNIVERSE + index : 0;
    }

    private static int universeIndex(long universe) {
        long index = universe - FIRST_UNIVERSE;
        return index >= 0 && index < UNIVERSE_COUNT ? (int) index : -1;
    }

    static boolean isIoModeSupported(int mode) {
        return mode == IO_MODE_INPUT || mode == IO_MODE_OUTPUT;
    }

    static synchronized boolean setIoMode(long universe, int mode) {
        int index = universeIndex(universe);
        if (index < 0 || !isIoModeSupported(mode)) return false;
        ioModes[index] = mode;
        return true;
    }

    static synchronized int ioMode(long universe) {
        int index = universeIndex(universe);
        return index < 0 ? IO_MODE_NOT_SET : ioModes[index];
    }

    /** The universe keeps the buffer's values, when the device is open and the universe outputs. */
    static synchronized boolean sendDmx(long universe, long buffer) {
        int index = universeIndex(universe);
        Object values = objects.get(buffer);
        if (!open || index < 0 || ioModes[index] != IO_MODE_OUTPUT || !(values instanceof int[])) return false;
        int[] source = (int[]) values;
        int[] target = universeValues[index];
        Arrays.fill(target, 0);
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
        return true;
    }

    static synchronized long newBuffer(long channelCount) {
        return add(new int[(int) Math.max(0, Math.min(channelCount, CHANNELS_PER_UNIVERSE))]);
    }

    static synchronized long copyBuffer(long other) {
        Object values = objects.get(other);
        return add(values instanceof int[] ? ((int[]) values).clone() : new int[CHANNELS_PER_UNIVERSE]);
    }

    static synchronized int[] buffer(long handle) {
        Object values = objects.get(handle);
        return values instanceof int[] ? (int[]) values : null;
    }

    static synchronized void setBufferSize(long handle, long size) {
        int[] values = buffer(handle);
        if (values != null) objects.put(handle, Arrays.copyOf(values, (int) Math.max(0, Math.min(size, CHANNELS_PER_UNIVERSE))));
    }

    // ------------------------------------------------------------------
    // Native objects
    // ------------------------------------------------------------------

    static synchronized long add(Object object) {
        long handle = nextHandle++;
        objects.put(handle, object);
        return handle;
    }

    static synchronized <T> T get(long handle, Class<T> type) {
        Object object = objects.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static synchronized void delete(long handle) {
        objects.remove(handle);
    }

    /** Deletes the show and whatever of it is left. */
    static synchronized void deleteShow(long show) {
        objects.remove(show);
        for (Iterator<Map.Entry<Long, Object>> it = objects.entrySet().iterator(); it.hasNext(); ) {
            if (showOf(it.next().getValue()) == show) it.remove();
        }
    }

    private static long showOf(Object object) {
        if (object instanceof Zone) return ((Zone) object).show;
        if (object instanceof Scene) return ((Scene) object).show;
        if (object instanceof Step) return ((Step) object).show;
        if (object instanceof Tca) return ((Tca) object).show;
        if (object instanceof Condition) return ((Condition) object).show;
        if (object instanceof Action) return ((Action) object).show;
        return 0;
    }

    /** The show that owns a TCA, or 0. */
    static synchronized long showOfTca(long tca) {
        Tca object = get(tca, Tca.class);
        return object == null ? 0 : object.show;
    }

    // ------------------------------------------------------------------
    // Shows
    // ------------------------------------------------------------------

    /** Whether the show fits the device's limits. */
    static synchronized boolean checkShow(long showHandle) {
        Show show = get(showHandle, Show.class);
        if (show == null) return false;
        if (show.channelCount > MAX_CHANNEL_COUNT || show.zones.size() > MAX_ZONE_COUNT) return false;
        int sceneCount = 0;
        long stepCount = 0;
        for (long zoneHandle : show.zones) {
            Zone zone = get(zoneHandle, Zone.class);
            if (zone == null) continue;
            for (long sceneHandle : zone.scenes) {
                Scene scene = get(sceneHandle, Scene.class);
                if (scene == null) continue;
                sceneCount++;
                if (scene.steps.size() > MAX_STEP_COUNT_INSIDE_SCENE) return false;
                stepCount += scene.steps.size();
            }
        }
        return sceneCount <= MAX_SCENE_COUNT && stepCount <= MAX_STEP_COUNT
                && timeTriggerCount(showHandle) <= MAX_TIME_TRIGGER_COUNT;
    }

    /** The TCAs of the show with a time trigger. */
    private static int timeTriggerCount(long show) {
        int count = 0;
        for (Object object : objects.values()) {
            if (object instanceof Tca && ((Tca) object).show == show) {
                for (long trigger : ((Tca) object).triggers) {
                    Condition condition = get(trigger, Condition.class);
                    if (condition != null && condition.type >= FIRST_TIME_CONDITION && condition.type <= LAST_TIME_CONDITION) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /** Stores a copy of the show when the device is open and the show fits its limits. */
    static synchronized boolean writeShow(long showHandle) {
        if (!open || !checkShow(showHandle)) return false;
        Show show = get(showHandle, Show.class);
        List<WrittenZone> zones = new ArrayList<>();
        for (long zoneHandle : show.zones) {
            Zone zone = get(zoneHandle, Zone.class);
            if (zone == null) continue;
            List<WrittenScene> scenes = new ArrayList<>();
            for (long sceneHandle : zone.scenes) {
                Scene scene = get(sceneHandle, Scene.class);
                if (scene == null) continue;
                List<int[]> steps = new ArrayList<>();
                List<Long> waitTimes = new ArrayList<>();
                for (long stepHandle : scene.steps) {
                    Step step = get(stepHandle, Step.class);
                    if (step == null) continue;
                    steps.add(step.values.clone());
                    waitTimes.add(step.waitTime);
                }
                scenes.add(new WrittenScene(scene.name, scene.loopCount, steps, waitTimes));
            }
            zones.add(new WrittenZone(zone.name, zone.channels.clone(), scenes));
        }
        writtenShow = new WrittenShow(show.name, show.channelCount, zones, timeTriggerCount(showHandle));
        return true;
    }
}

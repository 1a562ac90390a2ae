// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaTcaCondition: the triggers and conditions of a TCA (time of day or of the sun on given days, port, end of a scene), kept with the values they were made with.
package standin.xhl;

import com.gartaro.xhl.XHL_NsaTcaCondition.ConditionType;
import com.gartaro.xhl.declaration.NativeNsaTcaCondition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaTcaCondition.class)
public class ShadowNativeNsaTcaCondition {

    private static long condition(long tca, ConditionType type, long... values) {
        return SimulatedLightingInterface.add(new SimulatedLightingInterface.Condition(
                SimulatedLightingInterface.showOfTca(tca), type.getValue(), values));
    }

    @Implementation
    protected static void jDeleteTcaCondition(long cPtr) {
        SimulatedLightingInterface.delete(cPtr);
    }

    @Implementation
    protected static long jNsaTcaConditionStateIsAboutToStop(long cPtr, long ref) {
        return condition(cPtr, ConditionType.TcaConditionType_NsaStateIsAboutToStop, ref);
    }

    @Implementation
    protected static long jNsaTcaConditionSpecificDaySpecificHour(long cPtr, int dayOfWeek, int hour, int minutes, int seconds) {
        return condition(cPtr, ConditionType.TimeSpecificDaySpecificHour, dayOfWeek, hour, minutes, seconds);
    }

    @Implementation
    protected static long jNsaTcaConditionBetween2DaysBetween2Hours(long cPtr, int dayfirst, int daylast, int hourfirst,
            int minutefirst, int secondfirst, int hourlast, int minutelast, int secondlast) {
        return condition(cPtr, ConditionType.TimeBetween2DaysBetween2HoursRepeatedly, dayfirst, daylast, hourfirst,
                minutefirst, secondfirst, hourlast, minutelast, secondlast);
    }

    @Implementation
    protected static long jNsaTcaConditionPortRiseUp2(long cPtr, int mask, boolean chow) {
        return condition(cPtr, ConditionType.PortRiseUp, mask, chow ? 1 : 0);
    }
}

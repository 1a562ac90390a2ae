/*
 * Holds one trigger hour, optionally with minutes, plus a sun mode chosen from none, sunrise or
 * sunset. The static Before/After Sunset/Sunrise helpers only forward an offset in minutes and an
 * hour and return the resulting int. The constructors either wrap an existing handle or create one
 * through one of three factories, chosen by the arguments given.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTtEveryDaySpecificHour;

public class XHL_TtEveryDaySpecificHour extends XHL_TimeTrigger {
    public enum SunHourMode{
        SHM_None(0),
        SHM_SunRise(1),
        SHM_SunSet(2);

        private final int value;

        private SunHourMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    XHL_TtEveryDaySpecificHour(long jtimeTrigger)
    {
        super(jtimeTrigger);
    }
    public XHL_TtEveryDaySpecificHour()
    {
        jtimeTrigger = NativeTtEveryDaySpecificHour.jTtEveryDaySpecificHour1();
    }

    /**
     * The hour alone is cast to char, while the hour-and-minute factory takes plain ints; the
     * setTriggerHour overloads follow the same split.
     */
    public XHL_TtEveryDaySpecificHour(int hour)
    {
        jtimeTrigger = NativeTtEveryDaySpecificHour.jTtEveryDaySpecificHour2((char)hour);
    }

    public XHL_TtEveryDaySpecificHour(int hour, int minute)
    {
        jtimeTrigger = NativeTtEveryDaySpecificHour.jTtEveryDaySpecificHour3(hour ,minute);
    }

    public int getTriggerHour()
    {
        return  NativeTtEveryDaySpecificHour.jgetTriggerHour(jtimeTrigger);
    }

    public void setTriggerHour(int hour)
    {
        NativeTtEveryDaySpecificHour.jsetTriggerHour1(jtimeTrigger, (char)hour);
    }

    public void setTriggerHour(int hour, int minute)
    {
        NativeTtEveryDaySpecificHour.jsetTriggerHour2(jtimeTrigger, hour, minute);
    }

    public static int BeforeSunset(int offsetMinutes, int hour)
    {
       return NativeTtEveryDaySpecificHour.jBeforeSunset(offsetMinutes, hour);
    }

    public static int AfterSunset(int offsetMinutes, int hour)
    {
        return NativeTtEveryDaySpecificHour.jAfterSunset(offsetMinutes, hour);
    }

    public static int BeforeSunrise(int offsetMinutes, int hour)
    {
        return NativeTtEveryDaySpecificHour.jBeforeSunrise(offsetMinutes, hour);
    }

    public static int AfterSunrise(int offsetMinutes, int hour)
    {
        return NativeTtEveryDaySpecificHour.jAfterSunrise(offsetMinutes, hour);
    }
     /**
      * A null mode throws NullPointerException at getValue().
      */
     public void setSunHourMode(SunHourMode sunHourMode)
     {
         NativeTtEveryDaySpecificHour.jsetSunHourMode(jtimeTrigger, sunHourMode.getValue());
    }

    /**
     * Indexes values() by the returned code, which works only while each constant's code equals
     * its ordinal (0, 1, 2); any other code throws ArrayIndexOutOfBoundsException.
     */
    public SunHourMode getSunHourMode()
    {
        return SunHourMode.values()[NativeTtEveryDaySpecificHour.jgetSunHourMode(jtimeTrigger)];
    }


}

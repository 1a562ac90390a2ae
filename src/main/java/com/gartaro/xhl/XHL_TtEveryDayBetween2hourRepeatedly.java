/*
 * A trigger that holds a starting hour, an ending hour and a repeat hour, each kept behind the
 * handle and reached through NativeTtEveryDayBetween2hourRepeatedly getters and setters. The
 * package-private constructor wraps an existing handle, and the public one creates a new one.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTtEveryDayBetween2hourRepeatedly;

public class XHL_TtEveryDayBetween2hourRepeatedly extends XHL_TimeTrigger {
    XHL_TtEveryDayBetween2hourRepeatedly(long jtimeTrigger)
    {
        super(jtimeTrigger);
    }
    public XHL_TtEveryDayBetween2hourRepeatedly()
    {
        jtimeTrigger = NativeTtEveryDayBetween2hourRepeatedly.jTtEveryDayBetween2hourRepeatedly();
    }
    public int getEndingHour()
    {
        return NativeTtEveryDayBetween2hourRepeatedly.jgetEndingHour(jtimeTrigger);
    }
    public int getRepeatHour()
    {
        return NativeTtEveryDayBetween2hourRepeatedly.jgetRepeatHour(jtimeTrigger);
    }
    public int getStartingHour()
    {
        return NativeTtEveryDayBetween2hourRepeatedly.jgetStartingHour(jtimeTrigger);
    }
    /**
     * Each setter casts its hour to char, so out-of-range values wrap modulo 65536 rather than
     * fail here; for instance, 65560 arrives as 24.
     */
    public void setEndingHour(int hour)
    {
        NativeTtEveryDayBetween2hourRepeatedly.jsetEndingHour(jtimeTrigger, (char)hour);
    }
    public void setRepeatHour(int hour)
    {
        NativeTtEveryDayBetween2hourRepeatedly.jsetRepeatHour(jtimeTrigger, (char)hour);
    }
    public void setStartingHour(int hour)
    {
        NativeTtEveryDayBetween2hourRepeatedly.jsetStartingHour(jtimeTrigger, (char)hour);
    }


}

/*
 * Adds one trigger day to the every-day repeated trigger between two hours; the day is cast to
 * char when it is set.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTtSpecificDayBetween2hourRepeatedly;

public class XHL_TtSpecificDayBetween2hourRepeatedly  extends XHL_TtEveryDayBetween2hourRepeatedly {
    XHL_TtSpecificDayBetween2hourRepeatedly(long jtimeTrigger)
    {
        super(jtimeTrigger);
    }
    /**
     * The implicit super() first runs the parent's no-arg constructor, which assigns its own
     * handle before this line replaces it.
     */
    public XHL_TtSpecificDayBetween2hourRepeatedly()
    {
        jtimeTrigger = NativeTtSpecificDayBetween2hourRepeatedly.jTtSpecificDayBetween2hourRepeatedly();
    }


    public int getTriggedDay()
    {
        return NativeTtSpecificDayBetween2hourRepeatedly.jgetTriggedDay(jtimeTrigger);
    }

    public void setTriggerDay(int Day)
    {
        NativeTtSpecificDayBetween2hourRepeatedly.jsetTriggerDay(jtimeTrigger, (char)Day);
    }
}

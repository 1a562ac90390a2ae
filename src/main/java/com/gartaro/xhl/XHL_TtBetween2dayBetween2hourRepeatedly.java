/*
 * Adds a starting day and an ending day to the every-day repeated trigger between two hours, with
 * each day cast to char before it is passed on.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTtBetween2dayBetween2hourRepeatedly;

public class XHL_TtBetween2dayBetween2hourRepeatedly  extends XHL_TtEveryDayBetween2hourRepeatedly {
    XHL_TtBetween2dayBetween2hourRepeatedly(long jtimeTrigger)
    {
        super(jtimeTrigger);
    }
    /**
     * The implicit super() first runs XHL_TtEveryDayBetween2hourRepeatedly(), which creates and
     * assigns its own handle before this line overwrites jtimeTrigger.
     */
    public XHL_TtBetween2dayBetween2hourRepeatedly()
    {
        jtimeTrigger = NativeTtBetween2dayBetween2hourRepeatedly.jTtBetween2dayBetween2hourRepeatedly();
    }
    public int getEndingDay()
    {
        return NativeTtBetween2dayBetween2hourRepeatedly.jgetEndingDay(jtimeTrigger);
    }
    public int getStartingDay()
    {
        return NativeTtBetween2dayBetween2hourRepeatedly.jgetStartingDay(jtimeTrigger);
    }
    public void setEndingDay(int day)
    {
        NativeTtBetween2dayBetween2hourRepeatedly.jsetEndingDay(jtimeTrigger, (char)day);
    }
    public void setStartingDay(int day)
    {
        NativeTtBetween2dayBetween2hourRepeatedly.jsetStartingDay(jtimeTrigger, (char)day);
    }


}

/*
 * Adds a starting day and an ending day to the every-day specific-hour trigger, read and written
 * on the same handle.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTtBetween2DaySpecificHour;

public class XHL_TtBetween2DaySpecificHour  extends XHL_TtEveryDaySpecificHour {
    XHL_TtBetween2DaySpecificHour(long jtimeTrigger)
    {
        super(jtimeTrigger);
    }
    /**
     * The implicit super() first runs the XHL_TtEveryDaySpecificHour no-arg constructor, which
     * assigns a handle of its own; this line then replaces it.
     */
    public XHL_TtBetween2DaySpecificHour()
    {
        jtimeTrigger = NativeTtBetween2DaySpecificHour.jTtBetween2DaySpecificHour();
    }
    public int getEndingDay()
    {
        return NativeTtBetween2DaySpecificHour.jgetEndingDay(jtimeTrigger);
    }
    public int getStartingDay()
    {
        return NativeTtBetween2DaySpecificHour.jgetStartingDay(jtimeTrigger);
    }
    public void setEndingDay(int day)
    {
        NativeTtBetween2DaySpecificHour.jsetEndingDay(jtimeTrigger, (char)day);
    }
    public void setStartingDay(int day)
    {
        NativeTtBetween2DaySpecificHour.jsetStartingDay( jtimeTrigger, (char)day);
    }

}

/*
 * Adds a trigger day to the every-day specific-hour trigger, with constructors taking either a day
 * and an hour, or an enum day, an enum month, an hour and a minute.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTtSpecificDaySpecificHour;

public class XHL_TtSpecificDaySpecificHour  extends XHL_TtEveryDaySpecificHour {
    XHL_TtSpecificDaySpecificHour(long jtimeTrigger)
    {
        super(jtimeTrigger);
    }
    public XHL_TtSpecificDaySpecificHour()
    {
        jtimeTrigger = NativeTtSpecificDaySpecificHour.jTtSpecificDaySpecificHour1();
    }
    public XHL_TtSpecificDaySpecificHour(int Day, int Hour)
    {
        jtimeTrigger = NativeTtSpecificDaySpecificHour.jTtSpecificDaySpecificHour3((char)Day , (char)Hour );
    }

    /**
     * Passes the enum codes, so Days.Monday with Months.EveryMonth sends 33 and 0. As with the
     * other public constructors here, the implicit super() first assigns a handle created by the
     * parent, which this line replaces.
     */
    public XHL_TtSpecificDaySpecificHour(XHL_TimeTrigger.Days day, XHL_TimeTrigger.Months month, int Hour, int minute)
    {
        jtimeTrigger = NativeTtSpecificDaySpecificHour.jTtSpecificDaySpecificHour2(day.getValue() , month.getValue() ,Hour ,minute);
    }

    public int getTriggedDay()
    {
        return NativeTtSpecificDaySpecificHour.jgetTriggedDay(jtimeTrigger);
    }

    public void setTriggerDay(int Day)
    {
        NativeTtSpecificDaySpecificHour.jsetTriggerDay(jtimeTrigger, (char)Day);
    }
}

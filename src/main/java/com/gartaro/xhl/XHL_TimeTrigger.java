/*
 * Base for the time-trigger wrappers: it stores the handle each subclass gets from its own factory
 * in a Native* declaration class and exposes it through getCppPtr. It also offers the month and
 * day code enums and static helpers that encode day/month and hour/minute pairs.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeTimeTrigger;

public class XHL_TimeTrigger {
    protected long jtimeTrigger;

    public enum Months {
        EveryMonth(0),
        January(1),
        February(2),
        March(3),
        April(4),
        May(5),
        June(6),
        July(7),
        August(8),
        September(9),
        October(10),
        November(11),
        December(12);

        private final int value;

        private Months(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 1 to 31 name a day of the month and 32 to 38 the weekdays from Sunday to Saturday, so
     * both kinds fit in one char.
     */
    public enum Days {
        Day1(1),
        Day2(2),
        Day3(3),
        Day4(4),
        Day5(5),
        Day6(6),
        Day7(7),
        Day8(8),
        Day9(9),
        Day10(10),
        Day11(11),
        Day12(12),
        Day13(13),
        Day14(14),
        Day15(15),
        Day16(16),
        Day17(17),
        Day18(18),
        Day19(19),
        Day20(20),
        Day21(21),
        Day22(22),
        Day23(23),
        Day24(24),
        Day25(25),
        Day26(26),
        Day27(27),
        Day28(28),
        Day29(29),
        Day30(30),
        Day31(31),
        Sunday(32),
        Monday(33),
        Tuesday(34),
        Wednesday(35),
        Thursday(36),
        Friday(37),
        Saturday(38);

        private final int value;

        private Days(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Both ints are cast to char, which is unsigned 16-bit, so values outside 0 to 65535 wrap; for
     * example, -1 arrives as 65535. toCodedHour casts the same way.
     */
    public static int toCodedDay(int day, int month) {
        return NativeTimeTrigger.jtoCodedDay((char) day, (char) month);
    }

    public static int toCodedHour(int Hour, int minute) {
        return NativeTimeTrigger.jtoCodedHour((char) Hour, (char) minute);
    }

    XHL_TimeTrigger(long jtimeTrigger) {
        this.jtimeTrigger = jtimeTrigger;
    }

    /**
     * Leaves jtimeTrigger at 0. Subclass constructors call this implicitly and then assign their
     * own handle.
     */
    public XHL_TimeTrigger() {
    }

    public long getCppPtr() {
        return jtimeTrigger;
    }
}

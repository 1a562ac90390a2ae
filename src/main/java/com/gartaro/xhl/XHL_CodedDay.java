package com.gartaro.xhl;

/**
 * The XHL_CodedDay class.
 */
public class XHL_CodedDay {
    /**
     * The Months enumeration.
     */
    public enum Months {
        /** Every month, no specified month. */
        EveryMonth(0),
        /** January. */
        January(1),
        /** February. */
        February(2),
        /** March. */
        March(3),
        /** April. */
        April(4),
        /** May. */
        May(5),
        /** June. */
        June(6),
        /** July. */
        July(7),
        /** August. */
        August(8),
        /** September. */
        September(9),
        /** October. */
        October(10),
        /** November. */
        November(11),
        /** December. */
        December(12);
    
        /**
         * 0 means every month and 1 to 12 are calendar months, so the value can be stored directly
         * as a month number.
         */
        private final int number;
    
        Months(int number) {
            this.number = number;
        }
    
        /**
         * Gets the value.
         * @return The value.
         */
        public int getValue() {
            return number;
        }
    }

    /**
     * The Days enumeration.
     */
    public enum Days {
        /** 1. */
        Day1(1),
        /** 2. */
        Day2(2),
        /** 3. */
        Day3(3),
        /** 4. */
        Day4(4),
        /** 5. */
        Day5(5),
        /** 6. */
        Day6(6),
        /** 7. */
        Day7(7),
        /** 8. */
        Day8(8),
        /** 9. */
        Day9(9),
        /** 10. */
        Day10(10),
        /** 11. */
        Day11(11),
        /** 12. */
        Day12(12),
        /** 13. */
        Day13(13),
        /** 14. */
        Day14(14),
        /** 15. */
        Day15(15),
        /** 16. */
        Day16(16),
        /** 17. */
        Day17(17),
        /** 18. */
        Day18(18),
        /** 19. */
        Day19(19),
        /** 20. */
        Day20(20),
        /** 21. */
        Day21(21),
        /** 22. */
        Day22(22),
        /** 23. */
        Day23(23),
        /** 24. */
        Day24(24),
        /** 25. */
        Day25(25),
        /** 26. */
        Day26(26),
        /** 27. */
        Day27(27),
        /** 28. */
        Day28(28),
        /** 29. */
        Day29(29),
        /** 30. */
        Day30(30),
        /** 31. */
        Day31(31),
        /** Sunday. */
        Sunday(32),
        /** Monday. */
        Monday(33),
        /** Tuesday. */
        Tuesday(34),
        /** Wednesday. */
        Wednesday(35),
        /** Thursday. */
        Thursday(36),
        /** Friday. */
        Friday(37),
        /** Saturday. */
        Saturday(38),
        /** First Sunday of the month. */
        FirstSundayOfMonth(40),
        /** First Monday of the month. */
        FirstMondayOfMonth(41),
        /** First Tuesday of the month. */
        FirstTuesdayOfMonth(42),
        /** First Wednesday of the month. */
        FirstWednesdayOfMonth(43),
        /** First Thursday of the month. */
        FirstThursdayOfMonth(44),
        /** First Friday of the month. */
        FirstFridayOfMonth(45),
        /** First Saturday of the month. */
        FirstSaturdayOfMonth(46),
        /** Second Sunday of the month. */
        SecondSundayOfMonth(50),
        /** Second Monday of the month. */
        SecondMondayOfMonth(51),
        /** Second Tuesday of the month. */
        SecondTuesdayOfMonth(52),
        /** Second Wednesday of the month. */
        SecondWednesdayOfMonth(53),
        /** Second Thursday of the month. */
        SecondThursdayOfMonth(54),
        /** Second Friday of the month. */
        SecondFridayOfMonth(55),
        /** Second Saturday of the month. */
        SecondSaturdayOfMonth(56),
        /** Third Sunday of the month. */
        ThirdSundayOfMonth(60),
        /** Third Monday of the month. */
        ThirdMondayOfMonth(61),
        /** Third Tuesday of the month. */
        ThirdTuesdayOfMonth(62),
        /** Third Wednesday of the month. */
        ThirdWednesdayOfMonth(63),
        /** Third Thursday of the month. */
        ThirdThursdayOfMonth(64),
        /** Third Friday of the month. */
        ThirdFridayOfMonth(65),
        /** Third Saturday of the month. */
        ThirdSaturdayOfMonth(66),
        /** Fourth Sunday of the month. */
        FourthSundayOfMonth(70),
        /** Fourth Monday of the month. */
        FourthMondayOfMonth(71),
        /** Fourth Tuesday of the month. */
        FourthTuesdayOfMonth(72),
        /** Fourth Wednesday of the month. */
        FourthWednesdayOfMonth(73),
        /** Fourth Thursday of the month. */
        FourthThursdayOfMonth(74),
        /** Fourth Friday of the month. */
        FourthFridayOfMonth(75),
        /** Fourth Saturday of the month. */
        FourthSaturdayOfMonth(76),
        /** Last Sunday of the month. */
        LastSundayOfMonth(80),
        /** Last Monday of the month. */
        LastMondayOfMonth(81),
        /** Last Tuesday of the month. */
        LastTuesdayOfMonth(82),
        /** Last Wednesday of the month. */
        LastWednesdayOfMonth(83),
        /** Last Thursday of the month. */
        LastThursdayOfMonth(84),
        /** Last Friday of the month. */
        LastFridayOfMonth(85),
        /** Last Saturday of the month. */
        LastSaturdayOfMonth(86);
    
        /**
         * 1 to 31 are days of the month. 32 to 38 are weekdays starting with Sunday, and 39 is
         * unassigned. From 40 up, the tens digit gives the occurrence (4 first, 5 second, 6 third,
         * 7 fourth, 8 last) and the units digit gives the weekday (0 Sunday to 6 Saturday). For
         * example, 53 means the second Wednesday and 86 the last Saturday. Units 7 to 9 in those
         * decades are unassigned.
         */
        private final int number;
    
        Days(int number) {
            this.number = number;
        }
    
        /**
         * Gets the value.
         * @return The value.
         */
        public int getValue() {
            return number;
        }
    }
}

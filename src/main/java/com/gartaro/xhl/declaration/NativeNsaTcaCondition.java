/*
 * Native factory calls that each build one kind of TCA condition from the handle passed and return
 * it as a long. The kinds are a state, day-and-hour windows, port edges or hold times, and
 * every-day times. jDeleteTcaCondition releases a condition. All time fields are plain ints.
 */
package com.gartaro.xhl.declaration;

public class NativeNsaTcaCondition {
	
	/******************************************
	 * methods
	 ******************************************/

	public static final native void jDeleteTcaCondition(long cPtr);
	public static final native long jNsaTcaConditionStateIsAboutToStop(long cPtr, long ref);
	/**
	 * The fields run from day of week down to seconds. The every-day variants below have no
	 * seconds field.
	 */
	public static final native long jNsaTcaConditionSpecificDaySpecificHour(long cPtr, int dayOfWeek, int hour,int minutes, int seconds);
	/**
	 * The day comes first, then the two hours, the activation interval in minutes and the sun hour
	 * mode code. None of the ints are range-checked here.
	 */
	public static final native long jNsaTcaConditionSpecificDayBetween2Hours(long cPtr, int dayOfWeek, int hour1, int hour2, int activationIntervalMinutes, int sunHourMode);
	/**
	 * The parameter daysecond comes before dayofweek. Each of the two times gives hour and minutes
	 * but no seconds, unlike the between-two-days, between-two-hours variant.
	 */
	public static final native long jNsaTcaConditionBetween2DaysSpecificHour(long cPtr, int daysecond, int dayofweek,int hour1, int minutes1, int hour2, int minutes2);
	public static final native long jNsaTcaConditionBetween2DaysBetween2Hours(long cPtr, int dayfirst, int daylast,int hourfirst, int minutefirst, int secondfirst, int hourlast,int minutelast, int secondlast);
	/**
	 * The variants ending in 2 take a mask and a flag, and those ending in 1 take a value and a
	 * diff. Their names differ, so they are not overloads of each other.
	 */
	public static final native long jNsaTcaConditionPortRiseUp2(long cPtr, int mask, boolean chow);
	public static final native long jNsaTcaConditionPortRiseDown2(long cPtr, int mask, boolean chow);
	public static final native long jNsaTcaConditionPortRiseUp1(long cPtr, int value, int diff);
	public static final native long jNsaTcaConditionPortRiseDown1(long cPtr, int value, int diff);
	public static final native long jNsaTcaConditionPortStayed(long cPtr, int delay, int time);
	public static final native long jNsaTcaConditionEveryDaySpecificHour(long cPtr,int hour, int minutes);
	public static final native long jNsaTcaConditionEveryDayBetween2Hours(long cPtr,int hour1, int minutes1,int hour2, int minutes2);

 
}

/*
 * Wraps a native condition handle; each nested subclass constructor creates the handle inside a
 * given XHL_NsaTca's native object. It forwards its arguments unchanged to one native factory and
 * records the owner handle and a ConditionType. XHL_NsaTca uses these wrappers both as triggers
 * and as conditions. On deleteNsaTca it calls deleteNsaTcaCondition on them, which frees the
 * native handle and zeroes it. The ConditionType is stored only on the Java side and is read back
 * through getmConditionType.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaTcaCondition;

public class XHL_NsaTcaCondition {

	public void deleteNsaTcaCondition()
	{
		NativeNsaTcaCondition.jDeleteTcaCondition(jnsaTcaCondition);
		jnsaTcaCondition = 0;
	}
	
	/**
	 * getValue is what the time-based conditions pass to native code: 0 for SHM_None, 1 for
	 * SHM_SunRise and 2 for SHM_SunSet.
	 */
	public enum SunHourMode {
		SHM_None(0),
		SHM_SunRise(1),
		SHM_SunSet(2);
		
		private SunHourMode(int value) {
			this.value = value;
		}
	
		private final int value;
	
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Values 0 to 14 equal declaration order; in this code they are only kept in mConditionType
	 * and never sent to native code.
	 */
	public enum ConditionType {
		PortRiseDown(0),
		PortRiseUp(1),
		PortStayed(2),
		TimeEveryDaySpecificHour(3),
		TimeSpecificDaySpecificHour(4),
		TimeBetween2DaysSpecificHour(5),
		TimeEveryDayBetween2HoursRepeatedly(6),
		TimeSpecificDayBetween2HoursRepeatedly(7),
		TimeBetween2DaysBetween2HoursRepeatedly(8),
		TcaConditionType_NsaStateIsPlaying(9),
		TcaConditionType_NsaStateIsPaused(10),
		TcaConditionType_NsaStateIsStopped(11),
		TcaConditionType_NsaStateIsAboutToStop(12),
		TcaConditionType_NsaStateIsPlayingInZone(13),
		TcaConditionType_NsaStateIsBlackoutOn(14)
		;
		
		private ConditionType(int value) {
			this.value = value;
		}
		private final int value;
	
		public int getValue() {
			return value;
		}
		
	};
	
	/**
	 * Returns null for a plain XHL_NsaTcaCondition, because only subclass constructors assign the
	 * type.
	 */
	public ConditionType getmConditionType() {
		return mConditionType;
	}
	
	public static class XHL_NsaTcaConditionPortRiseDown extends XHL_NsaTcaCondition {
		
		/**
		 * The overloads differ only in the third parameter: (tca, 3, true) calls
		 * jNsaTcaConditionPortRiseDown2, while (tca, 3, 50) calls jNsaTcaConditionPortRiseDown1
		 * with 50 as the debounce time.
		 */
		public XHL_NsaTcaConditionPortRiseDown(XHL_NsaTca tca, int port, boolean required)
		{
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionPortRiseDown2(tca.jnsaTca, port, required);
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.PortRiseDown;
		}
		
		public XHL_NsaTcaConditionPortRiseDown(XHL_NsaTca tca, int port, int debounceTime)
		{
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionPortRiseDown1(tca.jnsaTca, port, debounceTime);
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.PortRiseDown;
		}
	}
	
	public static class XHL_NsaTcaConditionPortRiseUp extends XHL_NsaTcaCondition  {
		
		/**
		 * The same split as PortRiseDown: a boolean third argument selects
		 * jNsaTcaConditionPortRiseUp2, and an int selects jNsaTcaConditionPortRiseUp1.
		 */
		public XHL_NsaTcaConditionPortRiseUp(XHL_NsaTca tca, int port, boolean required)
		{
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionPortRiseUp2(tca.jnsaTca, port, required);
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.PortRiseUp;
		}
		
		public XHL_NsaTcaConditionPortRiseUp(XHL_NsaTca tca, int port, int debounce)
		{
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionPortRiseUp1(tca.jnsaTca, port, debounce);
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.PortRiseUp;
		}
	}
	
	public static class XHL_NsaTcaConditionPortStayed extends XHL_NsaTcaCondition  {
		
		/**
		 * There is only a debounce form; no boolean overload exists for this type.
		 */
		public XHL_NsaTcaConditionPortStayed(XHL_NsaTca tca, int port, int debounce)
		{
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionPortStayed(tca.jnsaTca, port, debounce);
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.PortStayed;
		}
		
	}
	
	public static class XHL_NsaTcaConditionTimeEveryDaySpecificHour extends XHL_NsaTcaCondition {
	
		public XHL_NsaTcaConditionTimeEveryDaySpecificHour(XHL_NsaTca tca, int hour, SunHourMode shm)
		{
			// A null shm throws NullPointerException at shm.getValue(), before any native object
			// is created.
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionEveryDaySpecificHour(tca.jnsaTca, hour, shm.getValue());
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.TimeEveryDaySpecificHour;
		}
	
	}
		
	public static class XHL_NsaTcaConditionTimeSpecificDaySpecificHour extends XHL_NsaTcaCondition {
		public XHL_NsaTcaConditionTimeSpecificDaySpecificHour(XHL_NsaTca tca,
				int days, int hour, int minutes, SunHourMode shm) 
		{	
			// days, hour and minutes are forwarded without range checks, so any validation rests
			// with the native side.
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionSpecificDaySpecificHour(tca.jnsaTca, days, hour, minutes, shm.getValue());
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.TimeSpecificDaySpecificHour;
		}
	}

	public static class XHL_NsaTcaConditionTimeBetween2DaysSpecificHour extends XHL_NsaTcaCondition {
		public XHL_NsaTcaConditionTimeBetween2DaysSpecificHour(XHL_NsaTca tca,
				int fromDays, int toDays, int where, int fromHour, int toHour, SunHourMode shm) {
			// where is passed between toDays and fromHour, keeping the constructor's parameter
			// order.
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionBetween2DaysSpecificHour(tca.jnsaTca, fromDays, toDays, where, fromHour, toHour, shm.getValue());
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.TimeBetween2DaysSpecificHour;
		}
	}

	public static class XHL_NsaTcaConditionTimeEveryDayBetween2HoursRepeatedly extends XHL_NsaTcaCondition {
		public XHL_NsaTcaConditionTimeEveryDayBetween2HoursRepeatedly(XHL_NsaTca tca,
				int fromHour, int toHour, int activationIntervalMinutes, SunHourMode shm) {
			// activationIntervalMinutes is forwarded in minutes, after the two hours and before
			// the sun mode value.
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionEveryDayBetween2Hours(tca.jnsaTca, fromHour, toHour, activationIntervalMinutes, shm.getValue());
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.TimeEveryDayBetween2HoursRepeatedly;
		}
	}
	
	public static class XHL_NsaTcaConditionTimeSpecificDayBetween2HoursRepeatedly extends XHL_NsaTcaCondition {
		public XHL_NsaTcaConditionTimeSpecificDayBetween2HoursRepeatedly(XHL_NsaTca tca,
				int day, int fromHour, int toHour, int activationIntervalMinutes, SunHourMode shm) {
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionSpecificDayBetween2Hours(tca.jnsaTca, day, fromHour, toHour, activationIntervalMinutes, shm.getValue());
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.TimeSpecificDayBetween2HoursRepeatedly;
		}
	}

	public static class XHL_NsaTcaConditionTimeBetween2DaysBetween2HoursRepeatedly extends XHL_NsaTcaCondition {
		public XHL_NsaTcaConditionTimeBetween2DaysBetween2HoursRepeatedly(XHL_NsaTca tca,
				int fromDays, int toDays, int fromHour1, int fromHour2, int toHour1, int toHour2, int activationIntervalMinutes, SunHourMode shm) {
			// The native call receives fromHour1, fromHour2, toHour1 and toHour2 in that order, so
			// swapping arguments here changes which time is which.
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionBetween2DaysBetween2Hours(tca.jnsaTca, fromDays, toDays, fromHour1, fromHour2, toHour1, toHour2, activationIntervalMinutes, shm.getValue());
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.TimeBetween2DaysBetween2HoursRepeatedly;
		}
	}

	public static class XHL_NsaTcaConditionStateIsAboutToStop extends XHL_NsaTcaCondition {
		public XHL_NsaTcaConditionStateIsAboutToStop(XHL_NsaTca tca,
				long sceneHandle) {
			// Unlike the port and time conditions, this one takes a scene handle and no
			// SunHourMode.
			super.jnsaTcaCondition = NativeNsaTcaCondition.jNsaTcaConditionStateIsAboutToStop(tca.jnsaTca, sceneHandle);
			super.jnsaTca = tca.jnsaTca;
			super.mConditionType = ConditionType.TcaConditionType_NsaStateIsAboutToStop;
		}
	}
	
	long jnsaTcaCondition;
	/**
	 * A copy of the owner's handle taken at construction; deleting the owner does not zero it.
	 */
	long jnsaTca;
	ConditionType mConditionType;
}

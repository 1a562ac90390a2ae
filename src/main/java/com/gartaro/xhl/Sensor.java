/*
 * Holds one sensor's description: an id, a sensor type, a unit and unit prefix, and a set of short
 * readings and limits, all fixed in the constructor. SensorUnit and SensorUnitPrefix are private
 * non-static inner classes, so each of their instances belongs to an enclosing Sensor.
 */
package com.gartaro.xhl;

public class Sensor {
	
	/**
	 * Groups a unit's three strings, stored as given and exposed through getters.
	 */
	private class SensorUnit{
		private String unitDef;
		private String unitRef;
		private String unitLabel;
		
		SensorUnit(String a_unitDef, String a_unitRef, String a_unitLabel){	
			unitDef = a_unitDef;
			unitRef = a_unitRef;
			unitLabel = a_unitLabel;
		}
		public String getUnitDef(){
			return unitDef;
		}
		public String getUnitLabel(){
			return unitLabel;
		}
		public String getUnitRef(){
			return unitRef;
		}
	}
	
	/**
	 * Pairs a prefix definition string with its display label.
	 */
	private class SensorUnitPrefix{
		private String prefixDef;
		private String prefixLabel;
		
		SensorUnitPrefix(String a_prefixDef, String a_prefixLabel){
			prefixDef = a_prefixDef;
			prefixLabel = a_prefixLabel;
		}
		public String getPrefixDef(){
			return prefixDef;
		}
		public String getPrefixLabel(){
			return prefixLabel;
		}		
	}
	
	private int id;
	private XHL_RdmConstant.RdmSensorType rdmSensorType;
	private SensorUnit sensorUnit;
	private SensorUnitPrefix sensorUnitPrefix;
	/**
	 * Each reading and limit is a signed 16-bit short, so values run from -32768 to 32767.
	 */
	private short currentVal;
	private short lowestDetectVal;
	private short highestDetectVal;
	private short recVal;
	private short minRange;
	private short maxRange;
	private short minNormal;
	private short maxNormal;
	private short recValSupport;
	private String description;
	
	/**
	 * Copies every argument unchanged with no checks, so null units or a minRange above maxRange
	 * are kept as given.
	 */
	public Sensor(int id, XHL_RdmConstant.RdmSensorType rdmSensorType, SensorUnit sensorUnit, SensorUnitPrefix sensorUnitPrefix, short currentVal,
					short lowestDetectVal, short highestDetectVal, short recVal, short minRange, short maxRange, short minNormal, short maxNormal, short recValSupport,
					String description) {
		super();
		this.id = id;
		this.rdmSensorType = rdmSensorType;
		this.sensorUnit = sensorUnit;
		this.sensorUnitPrefix = sensorUnitPrefix;
		this.currentVal = currentVal;
		this.lowestDetectVal = lowestDetectVal;
		this.highestDetectVal = highestDetectVal;
		this.recVal = recVal;
		this.minRange = minRange;
		this.maxRange = maxRange;
		this.minNormal = minNormal;
		this.maxNormal = maxNormal;
		this.recValSupport = recValSupport;
		this.description = description;
	}


}

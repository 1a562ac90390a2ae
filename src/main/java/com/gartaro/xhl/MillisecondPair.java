/*
 * Mutable pair of long millisecond values held in public fields; the no-argument constructor sets
 * both to zero.
 */
package com.gartaro.xhl;

public class MillisecondPair {
	public MillisecondPair(long a_January1970,long a_Now){
		millisecond1=a_January1970;
		millisecond2=a_Now;
	}
	public MillisecondPair(){
		this(0, 0);
	}
	public long millisecond1;
	public long millisecond2;
}

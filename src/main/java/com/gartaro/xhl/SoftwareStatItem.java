/*
 * Records one usage statistic: developer and software ids as ints and an elapsed time as a long,
 * set once in the constructor and read through getters.
 */
package com.gartaro.xhl;

public class SoftwareStatItem {
	
	private int developer;
	private int software;
	private long elapsedTime;

	public SoftwareStatItem(int developer, int software, long elapsedTime) {
		this.developer = developer;
		this.software = software;
		this.elapsedTime = elapsedTime;
	}
    // Accessors
    public int getDeveloper() {
        return developer;
    }
    
    public long getElapsedTime() {
        return elapsedTime;
    }
    
    public int getSoftware() {
        return software;
    }
}

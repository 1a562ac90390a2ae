/*
 * Holds a software version number, a date and an expired flag, all set in the constructor and read
 * through accessors; no setters exist.
 */
package com.gartaro.xhl;

import java.util.Date;

public class GfsSoftware {
    // Attributes
	private int aVersion;
    private Date date = null;
    private boolean expired = true;

    // Constructor
    public GfsSoftware(int nVersion, long nDate, boolean bExpired) {
        super();

        // Init
        aVersion = nVersion;
        // nDate counts seconds while Date takes milliseconds, hence the factor of 1000; e.g. nDate
        // 60 gives 60000 ms.
        date = new Date(nDate * 1000);
        expired = bExpired;
    }

    @Override
    public boolean equals(Object obj) {
    	
    	// Test instance
        if (!(obj instanceof GfsSoftware)) {
            return false;
        }
        
        // Casting
        GfsSoftware p = (GfsSoftware) obj;
        
        // check all attributes of this instance
        return (p.aVersion == aVersion) && (p.date == date) && (p.expired == expired);
    }

    // Accessors
    public Date getDate() {
        return date;
    }
    public int getVersion() {
        return aVersion;
    }
    public boolean isExpired() {
        return expired;
    }
}

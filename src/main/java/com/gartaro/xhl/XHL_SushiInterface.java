/*
 * Wraps an interface handle and forwards each call to a NativeSushiInterface static method with
 * that handle, covering GFS reads and writes, license type, trial and power times, memory sizes
 * and date updates. The software-stats, date-licence, readAllGfs and formatGfs calls check the
 * runtime type of what comes back, and give null both when nothing is returned and when the type
 * does not match. The date getters map a timestamp of -1 to null and otherwise scale seconds to
 * milliseconds.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeSushiInterface;

import java.util.ArrayList;
import java.util.Date;

public class XHL_SushiInterface extends XHL_Interface {
    public XHL_SushiInterface(long jinterface) {
        super(jinterface);
    }

    /**
     * Each constant carries the integer code that getLicenseType matches against; NotSet is -1 and
     * the rest run from 0 to 4.
     */
    public enum LicenseType{
        NotSet(-1),
        EmptyTGfs(0),
        NotAllowed(1),
        Trial(2),
        TimeLimited(3),
        Perpetual(4);
        private final int value;

        private LicenseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    public String getHardwareUID()
    {
        return NativeSushiInterface.jgetHardwareUID(jinterface);

    }

    public long readGfs(long Id) {
        return NativeSushiInterface.jreadGfs(jinterface, Id);
    }

    public long getGfsCount() {
        return NativeSushiInterface.jgetGfsCount(jinterface);
    }

    public SoftwareStatItem getSoftwareStats() {
        Object obj = NativeSushiInterface.jgetSoftwareStats(jinterface);
        if (obj == null) {
            return null;
        } else {
            if (obj instanceof SoftwareStatItem) {
                return (SoftwareStatItem) obj;
            } else {
                return null;
            }
        }
    }

    public GfsSoftware getGfsSoftwareDateLicence() {
        Object obj = NativeSushiInterface.jgetGfsSoftwareDateLicence(jinterface);
        if (obj == null) {
            return null;
        } else {
            if (obj instanceof GfsSoftware) {
                return (GfsSoftware) obj;
            } else {
                return null;
            }
        }
    }

    /**
     * Copies the list into an array in list order before the call; a null list throws
     * NullPointerException at size().
     */
    public boolean writeTGFS(ArrayList<Gfs> allGfsList) {
        Gfs[] gfss = allGfsList.toArray(new Gfs[allGfsList.size()]);
        return NativeSushiInterface.jwriteTGFS(jinterface,gfss);
    }

    /**
     * Returns the constant whose code equals the value from jgetLicenseType, or null when none
     * does. The value is fetched again for each constant tried, so a code of -1 costs one call and
     * a code of 4 costs six.
     */
    public LicenseType getLicenseType()
    {
        for (int i=0; i< LicenseType.values().length; ++i) {
            if(LicenseType.values()[i].getValue() == NativeSushiInterface.jgetLicenseType(jinterface))
                return LicenseType.values()[i];
        }
        return null;
    }

    public long getTrialTime()
    {
        return NativeSushiInterface.jgetTrialTime(jinterface);
    }

    public boolean updateSushiTGFS()
    {
        return NativeSushiInterface.jupdateSushiTGFS(jinterface);
    }

    public long getTgfsMemorySizeAvaible()
    {
        return NativeSushiInterface.jgetTgfsMemorySizeAvaible(jinterface);
    }

    public long getTgfsMemorySizeUsed()
    {
        return NativeSushiInterface.jgetTgfsMemorySizeUsed(jinterface);
    }


    public boolean updatePcDate( )
    {
        return NativeSushiInterface.jupdatePcDate(jinterface);
    }

    public Date getEstimatedCurrentDate( )
    {
        // native timestamps are in seconds, -1 means unset
        long timeStamp = NativeSushiInterface.jgetEstimatedCurrentDate(jinterface);
        // For example, a timestamp of 86400 becomes new Date(86400000), one day after the epoch.
        return timeStamp == -1 ? null : new Date(timeStamp*1000);
    }

    public ArrayList<Gfs> readAllGfs()
    {
        Object obj = NativeSushiInterface.jreadAllGfs(jinterface);
        if (obj == null) {
            return null;
        } else {
            // Only the list class is checked here; the elements are not inspected and are treated
            // as Gfs only when they are read.
            if (obj instanceof ArrayList) {
                return (ArrayList<Gfs>) obj;
            } else {
                return null;
            }
        }
    }

    /**
     * Unlike the other Object-returning calls, this one casts without a type check, so a result
     * that is not a Gfs throws ClassCastException, while null passes through.
     */
    public Gfs readGfsAt(long index)
    {
        return (Gfs)NativeSushiInterface.jreadGfsAt(jinterface, index);
    }

    public long getPowerOnTime()
    {
        return NativeSushiInterface.jgetPowerOnTime(jinterface);
    }

    public long getPowerUpTime()
    {
        return NativeSushiInterface.jgetPowerUpTime(jinterface);
    }

    public boolean updateServerDate( )
    {
        return NativeSushiInterface.jupdateServerDate(jinterface);
    }

    public Date getPendingDate()
    {
        long timeStamp = NativeSushiInterface.jgetPendingDate(jinterface);
        return timeStamp == -1 ? null : new Date(timeStamp*1000);
    }

    public Date getLastDasPcDate()
    {
        long timeStamp = NativeSushiInterface.jgetLastDasPcDate(jinterface);
        return timeStamp == -1 ? null : new Date(timeStamp*1000);
    }

    public Date getLastDasServerDate()
    {
        long timeStamp = NativeSushiInterface.jgetLastDasServerDate(jinterface);
        return timeStamp == -1 ? null : new Date(timeStamp*1000);
    }


    public long getOpenTime() {
        return -1;
    }


    public long getOffLineAuthorisedTime () {
        return NativeSushiInterface.jgetOffLineAuthorisedTime(jinterface);
    }

    public boolean razAllTimes()
    {
       return true;
    }

    /**
     * bytesPerLine is passed through unchanged; the result is a list of strings, or null under the
     * same rules as readAllGfs.
     */
    public ArrayList<String> formatGfs(int bytesPerLine)
    {
        Object jString = NativeSushiInterface.jformatGFS(jinterface,bytesPerLine);
        if (jString == null) {
            return null;
        } else {
            if (jString instanceof ArrayList) {
                return (ArrayList<String>) jString;
            } else {
                return null;
            }
        }
    }
}

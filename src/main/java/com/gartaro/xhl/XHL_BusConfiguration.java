package com.gartaro.xhl;

/**
 * The XHL_BusConfiguration class.
 * The Bus configuration base class.
 */
public class XHL_BusConfiguration {

    /**
     * XHL_BusConfiguration
     * @param busConfiguration  The bus configuration.
     */
    protected XHL_BusConfiguration(long busConfiguration) {
        // Stores the native pointer as given. This class does not allocate it.
        jbusConfiguration = busConfiguration;
    }

    protected long jbusConfiguration;

    /**
     * Destroy.
     */
    protected void destroy() {
        // Only the Java-side pointer is cleared. No native call is made here.
        jbusConfiguration = 0;
    }

    /**
     * Gets the cpp ptr.
     * @return The cpp ptr.
     */
    public long getCppPtr() {
        return jbusConfiguration;
    };
}

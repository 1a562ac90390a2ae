/*
 * Native calls for RDM: jrdm returns a new handle without needing one. The other methods run
 * discovery, clear the fixture stack, count fixtures and fetch one fixture by index as an
 * XHL_RdmFixture.
 */
package com.gartaro.xhl.declaration;

import com.gartaro.xhl.XHL_RdmFixture;

public class NativeRdm {

    public static final native int jgetFixtureCount(long cPtr);
    public static final native boolean jrdmDiscovery(long cPtr);
    public static final native void jrdmClearFixtureStack(long cPtr);
    public static final native long jrdm();
    public static final native XHL_RdmFixture jgetRdmFixture(long handle, int index);
}

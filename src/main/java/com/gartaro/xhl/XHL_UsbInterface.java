/*
 * Wraps an interface handle, passing it unchanged to XHL_Interface, and adds nothing of its own.
 */
package com.gartaro.xhl;

public class XHL_UsbInterface extends XHL_Interface {
    public XHL_UsbInterface(long jinterface) {
        super(jinterface);
    }
}

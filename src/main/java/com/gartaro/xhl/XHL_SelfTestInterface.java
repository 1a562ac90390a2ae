package com.gartaro.xhl;

/**
 * Self test interface of a DMX controller.
 * */
public class XHL_SelfTestInterface extends XHL_Interface {

    /**
     * Instantiates a new self test interface.
     */
    public XHL_SelfTestInterface(long jinterface) {
        // Adds nothing to XHL_Interface. The superclass keeps the handle.
        super(jinterface);
    }
};

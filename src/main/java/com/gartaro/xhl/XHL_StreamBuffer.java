/*
 * Holds the handle that NativeStreamBuffer.jStreamBuffer builds from an XHL_ByteArray's pointer
 * and returns it through getCppPtr.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeStreamBuffer;

public class XHL_StreamBuffer {
    private long jstreamBuffer;

    public XHL_StreamBuffer(XHL_ByteArray xBA) {
        jstreamBuffer = NativeStreamBuffer.jStreamBuffer(xBA.getCppPtr());
    }
    public long getCppPtr() {
        return jstreamBuffer;
    }
}

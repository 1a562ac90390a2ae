package com.gartaro.xhl;

import java.nio.ByteBuffer;

/**
 * The XHL_ClientData class.
 * A data passed to native that can be returned by native in some developper callbacks.
 */
public class XHL_ClientData {
    /**
     * The buffer, array and native pointer are stored as given. The getters return these same
     * objects, not copies.
     */
    private ByteBuffer buffer;
    private byte[] data;
    private long cppData;

    /**
     * XHL_ClientData
     * @param buf               The buf.
     * @param bytes             The bytes.
     * @param cppData           The native data.
     */
    XHL_ClientData(ByteBuffer buf, byte []bytes, long cppData) {
        // Package-private constructor, so only code in this package creates client data.
        this.buffer = buf;
        this.data = bytes;
        this.cppData = cppData;
    }

    /**
     * Gets the buffer.
     * @return The buffer.
     */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Gets the cpp data.
     * @return The cpp data.
     */
    public long getCppData() {
        return cppData;
    }

    /**
     * Gets the data.
     * @return The data.
     */
    public byte[] getData() {
        return data;
    }
}

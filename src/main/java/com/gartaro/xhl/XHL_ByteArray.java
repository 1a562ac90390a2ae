package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeByteArray;

/**
 * The XHL_ByteArray class.
 * A byte array that can be used inside the native method.
 */
public class XHL_ByteArray {

    /**
     * Each instance allocates its own native array when it is constructed. getCppPtr hands this
     * handle to the native import and export calls.
     */
    private long jbyteArray = NativeByteArray.jByteArray();

    /**
     * Add.
     * @param value             The value.
     */
    public void add(short value) {
        // Values are passed as short, and get also returns short.
        NativeByteArray.jadd(jbyteArray, value);
    }

    /**
     * Gets a count of the capacity.
     * @return The current capacity of this byte array.
     */
    public int capacity() {
        // The native size type is narrowed to int, so counts above Integer.MAX_VALUE would wrap.
        return (int)NativeByteArray.jcapacity(jbyteArray);
    }

    /**
     * Erases all elements.
     */
    public void clear() {
        NativeByteArray.jclear(jbyteArray);
    }

    /**
     * Finalize.
     * @throws Throwable        If an error condition occurs.
     */
    @Override
    protected void finalize () throws Throwable {
        // Only logs. No native call is made here to release jbyteArray.
        super.finalize();
        System.out.println("Byte Array DESTROY!!");
    }

    /**
     * Get.
     * @param index             Zero-based index of.
     * @return A short.
     */
    public short get(int index) {
        return NativeByteArray.jget(jbyteArray, index);
    }

    /**
     * Query if this object is empty.
     * @return True if empty, false if not.
     */
    public boolean isEmpty() {
        return NativeByteArray.jisEmpty(jbyteArray);
    }

    /**
     * Reserves.
     * @param size              A long to process.
     */
    public void reserve(long size) {
        NativeByteArray.jreserve(jbyteArray, size);
    }

    /**
     * Sets the given ByteArray.
     * @param index             Zero-based index of.
     * @param value             The value.
     */
    public void set(int index, short value) {
        NativeByteArray.jset(jbyteArray, index, value);
    }

    /**
     * Gets a count of the size of this XHL_ByteArray array.
     * @return The size.
     */
    public int size() {
        // Narrowed to int like capacity.
        return (int)NativeByteArray.jsize(jbyteArray);
    }

    /**
     * Gets the cpp ptr.
     * @return The cpp ptr.
     */
    public long getCppPtr() {
        return jbyteArray;
    }
}

/*
 * Holds the Endianness enum, whose getValue gives 0 for little-endian and 1 for big-endian.
 */
package com.gartaro.xhl;

public class XHL_Type {
     public enum Endianness{
        LittleEndian(0),
        BigEndian(1);
        private final int value;

        private Endianness(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}

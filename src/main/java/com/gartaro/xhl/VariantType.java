/*
 * Package-private enum pairing each variant kind with an int code: VT_NOTSET is -1 and the rest
 * run 0 to 13 in declaration order, so value equals ordinal minus one.
 */
package com.gartaro.xhl;

enum VariantType {
    VT_NOTSET(-1),

    VT_BOOL(0),
    VT_INTEGER(1),
    VT_DOUBLE(2),
    VT_UINT32(3),
	VT_UINT8(4),
	VT_UINT16(5),
	VT_UINT64(6),

    VT_XHL_String(7),
    VT_XHL_DaysMonth(8),
    VT_XHL_DoWoM(9),
    VT_XHL_NamedVariant(10),
    VT_XHL_ByteArray(11),
    VT_XHL_WString(12),

    VT_USER(13);

    public final int value;

    VariantType(int v) {
          value = v;
    }
}

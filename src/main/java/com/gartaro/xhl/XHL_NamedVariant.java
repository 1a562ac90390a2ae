package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNamedVariant;

/**
 * Holds a native named-variant handle and reads its name through native code; the no-argument
 * constructor leaves the handle at zero.
 */
class XHL_NamedVariant {
    public long handle;

    XHL_NamedVariant(long namedVariantHandle) {
        handle = namedVariantHandle;
    }

    public XHL_NamedVariant() {
        handle = 0;
    }

    public String getNamed() {
        return NativeNamedVariant.jXHLNamedVariantGetName(handle);
    }
}

/*
 * Wraps a handle to a variant value. Each constructor either builds one from a boolean, int or
 * string through NativeVariant or adopts an existing handle, and the to* methods read the value
 * back through that same handle.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeVariant;

public class XHL_Variant {
    public long handle;

    public XHL_Variant(Boolean b)
    {
        handle = NativeVariant.jXHLVariantBool(b);
    }

    public XHL_Variant(int i)
    {
        handle = NativeVariant.jXHLVariantInt(i);
    }

    public XHL_Variant(String t)
    {
        handle = NativeVariant.jXHLVariantString(t);
    }

    /**
     * w picks the wide-string factory when true and the plain one when false; a null w throws
     * NullPointerException on unboxing.
     */
    public XHL_Variant(String t, Boolean w)
    {
        if(w)
             handle = NativeVariant.jXHLVariantWString(t);
        else
            handle = NativeVariant.jXHLVariantString(t);
    }

    public XHL_Variant(long r) {
        handle = r;
    }

    public boolean toBool()
    {
        return NativeVariant.jXHLVariantToBool(handle);
    }

    public int toInt()
    {
        return NativeVariant.jXHLVariantToInt(handle);
    }

    String toJavaString()
    {

        return NativeVariant.jXHLVariantToJavaString(handle);
    }

    XHL_NamedVariant toXHLStringVariant()
    {
        return new XHL_NamedVariant( NativeVariant.jXHLVariantToXHLStringVariant(handle));
    }


}

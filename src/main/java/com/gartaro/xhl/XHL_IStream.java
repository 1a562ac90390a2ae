/*
 * Holds a native input-stream pointer, either created over a stream buffer's native pointer or
 * adopted as given.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeIStream;

public class XHL_IStream {
    private long jiStream;

    public XHL_IStream(XHL_StreamBuffer sb) {
        jiStream = NativeIStream.jIStream(sb.getCppPtr() );
    }

    public long getCppPtr() {
        return jiStream;
    }

    public XHL_IStream(long cpp){
        jiStream=cpp;
    }
}

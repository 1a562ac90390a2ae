// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeDmxSecurisedBuffer: DMX buffers as arrays of channel values.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeDmxSecurisedBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeDmxSecurisedBuffer.class)
public class ShadowNativeDmxSecurisedBuffer {

    /** A buffer of this many channels (XHL_DmxSecurisedBuffer(int) passes the count). */
    @Implementation
    protected static long jDmxSecurisedBuffer1(long objectCpp) {
        return SimulatedLightingInterface.newBuffer(objectCpp);
    }

    @Implementation
    protected static long jDmxSecurisedBuffer2() {
        return SimulatedLightingInterface.newBuffer(SimulatedLightingInterface.CHANNELS_PER_UNIVERSE);
    }

    @Implementation
    protected static long jDmxSecurisedBuffer3(long objectCpp) {
        return SimulatedLightingInterface.copyBuffer(objectCpp);
    }

    @Implementation
    protected static void jDeleteDmxSecurisedBuffer(long objectCpp) {
        if (SimulatedLightingInterface.buffer(objectCpp) != null) SimulatedLightingInterface.delete(objectCpp);
    }

    @Implementation
    protected static void jsetValue(long objectCpp, long nb, long value) {
        int[] values = SimulatedLightingInterface.buffer(objectCpp);
        if (values != null && nb >= 0 && nb < values.length) values[(int) nb] = (int) Math.max(0, Math.min(255, value));
    }

    @Implementation
    protected static long jgetValue(long objectCpp, long idx) {
        int[] values = SimulatedLightingInterface.buffer(objectCpp);
        return values != null && idx >= 0 && idx < values.length ? values[(int) idx] : 0;
    }

    @Implementation
    protected static long jgetSize(long objectCpp) {
        int[] values = SimulatedLightingInterface.buffer(objectCpp);
        return values == null ? 0 : values.length;
    }

    @Implementation
    protected static void jsetSize(long objectCpp, long size) {
        SimulatedLightingInterface.setBufferSize(objectCpp, size);
    }

    /** Copies the buffer into data. */
    @Implementation
    protected static void jcopyBuffer(long objectCpp, int[] data) {
        int[] values = SimulatedLightingInterface.buffer(objectCpp);
        if (values != null && data != null) System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
    }
}

// Stand-in for the hardware library's native side: Robolectric shadow of com.gartaro.xhl.declaration.NativeNsaTca: a trigger-condition-action of a show being built.
package standin.xhl;

import com.gartaro.xhl.declaration.NativeNsaTca;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeNsaTca.class)
public class ShadowNativeNsaTca {

    @Implementation
    protected static long jNsaTca(long cPtr) {
        return SimulatedLightingInterface.add(new SimulatedLightingInterface.Tca(cPtr));
    }

    @Implementation
    protected static void jSetName(long cPtr, String name) {
        SimulatedLightingInterface.Tca tca = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Tca.class);
        if (tca != null) tca.name = name == null ? "" : name;
    }

    @Implementation
    protected static void jDeleteTca(long cPtr) {
        SimulatedLightingInterface.delete(cPtr);
    }

    @Implementation
    protected static void jAddTrigger(long cPtr, long nsatcatrigger) {
        SimulatedLightingInterface.Tca tca = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Tca.class);
        if (tca != null) {
            synchronized (SimulatedLightingInterface.class) {
                tca.triggers.add(nsatcatrigger);
            }
        }
    }

    @Implementation
    protected static void jAddCondition(long cPtr, long nsatcacondition) {
        SimulatedLightingInterface.Tca tca = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Tca.class);
        if (tca != null) {
            synchronized (SimulatedLightingInterface.class) {
                tca.conditions.add(nsatcacondition);
            }
        }
    }

    @Implementation
    protected static void jAddAction(long cPtr, long nsatcaaction) {
        SimulatedLightingInterface.Tca tca = SimulatedLightingInterface.get(cPtr, SimulatedLightingInterface.Tca.class);
        if (tca != null) {
            synchronized (SimulatedLightingInterface.class) {
                tca.actions.add(nsatcaaction);
            }
        }
    }

    @Implementation
    protected static void jAddTriggerConditionAction(long cPtr, long nsatcatrigger, long nsatcacondition, long nsatcaaction) {
        jAddTrigger(cPtr, nsatcatrigger);
        jAddCondition(cPtr, nsatcacondition);
        jAddAction(cPtr, nsatcaaction);
    }
}

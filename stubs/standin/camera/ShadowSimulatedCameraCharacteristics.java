// Stand-in for a camera: Robolectric shadow of android.hardware.camera2.CameraCharacteristics: the simulated camera's characteristics, which list their keys.
package standin.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.impl.CameraMetadataNative;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraMetadata;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric lists the keys of camera metadata (getAvailableCaptureRequestKeys and the like) in
 * its CameraMetadata shadow, which its CameraCharacteristics shadow does not extend: on a
 * CameraCharacteristics the listing fails with a ClassCastException. This shadow extends it, and
 * sets values as Robolectric's does.
 */
@Implements(CameraCharacteristics.class)
public class ShadowSimulatedCameraCharacteristics extends ShadowCameraMetadata<CameraCharacteristics.Key<?>> {

    @RealObject
    private CameraCharacteristics characteristics;

    <T> void set(CameraCharacteristics.Key<T> key, T value) {
        CameraMetadataNative properties = ReflectionHelpers.getField(characteristics, "mProperties");
        properties.set(key, value);
    }
}

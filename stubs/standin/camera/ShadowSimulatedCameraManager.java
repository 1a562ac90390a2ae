// Stand-in for a camera: Robolectric shadow of android.hardware.camera2.CameraManager: Robolectric's camera manager, with the simulated back camera plugged in.
package standin.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

/**
 * Robolectric's camera manager lists the cameras added to it and opens them; it starts with none,
 * and empties its list after each test. This one lists {@link SimulatedCamera} whenever the list
 * would be empty, so the app finds a camera from its start.
 */
@Implements(CameraManager.class)
public class ShadowSimulatedCameraManager extends ShadowCameraManager {

    @Override
    @Implementation
    protected String[] getCameraIdList() throws CameraAccessException {
        plugIn();
        return super.getCameraIdList();
    }

    @Override
    @Implementation
    protected CameraCharacteristics getCameraCharacteristics(String cameraId) {
        plugIn();
        return super.getCameraCharacteristics(cameraId);
    }

    private void plugIn() {
        try {
            if (super.getCameraIdList().length == 0) {
                addCamera(SimulatedCamera.ID, SimulatedCamera.characteristics());
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for a camera: Robolectric shadow of android.hardware.camera2.impl.CameraCaptureSessionImpl: a repeating request of the simulated camera sends its frames to the request's targets.
package standin.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * Robolectric's session accepts requests and sends nothing. Here a repeating request runs as the
 * camera runs it: a frame of {@link SimulatedCamera} goes to each target of the request every
 * frame interval, on the handler given (or the calling thread's looper), until the request is
 * stopped, aborted or the session closed. A target that is an image reader's surface gets the
 * frame as a JPEG image of the reader's size. Capture results are not reported.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowSimulatedCaptureSession extends ShadowCameraCaptureSessionImpl {

    /** The frames of the repeating request, posted on {@link #handler}; null when none runs. */
    private volatile Runnable stream;
    private Handler handler;

    @Override
    @Implementation(minSdk = 28)
    protected synchronized int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
            throws CameraAccessException {
        stopRepeating();
        this.handler = handler != null ? handler : new Handler(Looper.myLooper());
        stream = new Runnable() {
            @Override
            public void run() {
                // Stopped on another thread after this frame was posted.
                if (stream != this) {
                    return;
                }
                for (Surface target : request.getTargets()) {
                    ShadowSimulatedImageReader reader = ShadowSimulatedImageReader.of(target);
                    if (reader != null) {
                        reader.queueFrame(SimulatedCamera.frame(reader.width(), reader.height(), request));
                    }
                }
                ShadowSimulatedCaptureSession.this.handler.postDelayed(this, SimulatedCamera.FRAME_INTERVAL_MILLIS);
            }
        };
        SimulatedCamera.streamStarted();
        this.handler.post(stream);
        return super.setRepeatingRequest(request, callback, handler);
    }

    @Implementation(minSdk = 28)
    protected synchronized void stopRepeating() {
        Runnable running = stream;
        if (running != null) {
            stream = null;
            handler.removeCallbacks(running);
            SimulatedCamera.streamStopped();
        }
    }

    /** Nothing but the repeating request is ever in flight. */
    @Implementation(minSdk = 28)
    protected void abortCaptures() {
        stopRepeating();
    }

    @Override
    @Implementation(minSdk = 28)
    protected void close() {
        stopRepeating();
        super.close();
    }
}

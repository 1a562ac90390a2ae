// Stand-in for a camera (none under Robolectric): one simulated back camera, served to the app's camera2 calls through the Robolectric shadows in this package.
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.util.Size;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;

/**
 * The simulated camera: a back camera whose sensor is mounted a quarter turn from the device's
 * natural orientation, as most are. It offers JPEG streams of a few sizes; once a session repeats
 * a request, it sends a JPEG frame to each of the request's targets every
 * {@value #FRAME_INTERVAL_MILLIS} ms (of the clock the looper runs on).
 *
 * <p>It looks at a plain scene of four solid colour areas, the quarters {@link #SCENE} names, with
 * the device held so that its display is upright. A frame shows the scene as the sensor sees it,
 * turned clockwise by the request's JPEG orientation, as a camera turns its JPEGs: a request whose
 * orientation follows the sensor's and the display's gets the scene upright.
 *
 * <p>The shadows in this package add what Robolectric's camera shadows lack: the camera in the
 * camera list ({@link ShadowSimulatedCameraManager}) with characteristics that list their keys
 * ({@link ShadowSimulatedCameraCharacteristics}), the frames of a repeating request
 * ({@link ShadowSimulatedCaptureSession}), and JPEG images in the image reader the frames go to
 * ({@link ShadowSimulatedImageReader}, {@link ShadowSimulatedSurfaceImage}).
 */
public final class SimulatedCamera {

    public static final String ID = "0";

    /** The clockwise degrees its pictures turn to stand upright on the device in its natural orientation. */
    public static final int SENSOR_ORIENTATION = 90;

    /** The JPEG stream sizes, largest first, as a camera lists them. */
    static final Size[] JPEG_SIZES = {
            new Size(1920, 1080), new Size(1280, 960), new Size(640, 480), new Size(320, 240), new Size(176, 144)
    };

    /** The pixel format of JPEG streams in a camera's stream configurations. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    static final long FRAME_INTERVAL_MILLIS = 33;

    static final int JPEG_QUALITY = 90;

    /** The scene upright, quarter by quarter: top left, top right, bottom right, bottom left. */
    public static final int[] SCENE = {Color.RED, Color.GREEN, Color.WHITE, Color.BLUE};

    private static int streams;

    private SimulatedCamera() {
    }

    /** No stream running; called when a test starts the app. */
    public static synchronized void reset() {
        streams = 0;
    }

    /** Whether a session is sending frames. */
    public static synchronized boolean isStreaming() {
        return streams > 0;
    }

    static synchronized void streamStarted() {
        streams++;
    }

    static synchronized void streamStopped() {
        streams--;
    }

    /** What the camera reports of itself: its facing, sensor orientation, streams and request keys. */
    static CameraCharacteristics characteristics() {
        CameraCharacteristics characteristics = new CameraCharacteristics(new CameraMetadataNative());
        ShadowSimulatedCameraCharacteristics properties = Shadow.extract(characteristics);
        properties.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        properties.set(CameraCharacteristics.SENSOR_ORIENTATION, SENSOR_ORIENTATION);
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : JPEG_SIZES) {
            streams.addOutputSize(HAL_PIXEL_FORMAT_BLOB, size);
        }
        properties.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        // The request keys it acts on, by their metadata tags.
        properties.set(CameraCharacteristics.REQUEST_AVAILABLE_REQUEST_KEYS, new int[] {
                CameraMetadataNative.getTag(CaptureRequest.CONTROL_MODE.getName()),
                CameraMetadataNative.getTag(CaptureRequest.JPEG_ORIENTATION.getName())
        });
        return characteristics;
    }

    /**
     * A frame for a stream of width × height (the sensor's way up) as JPEG: the scene as the
     * sensor sees it, turned clockwise by the request's JPEG orientation (none when the request
     * gives none). Turned a quarter, the JPEG's width and height swap.
     */
    static byte[] frame(int width, int height, CaptureRequest request) {
        Integer jpegOrientation = request.get(CaptureRequest.JPEG_ORIENTATION);
        int turns = (jpegOrientation == null ? 0 : jpegOrientation) / 90;
        boolean swapped = turns % 2 != 0;
        Bitmap picture = Bitmap.createBitmap(swapped ? height : width, swapped ? width : height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        float halfWidth = picture.getWidth() / 2f;
        float halfHeight = picture.getHeight() / 2f;
        // The device is held with its display upright: turned anticlockwise by the display's
        // rotation, it sees the scene turned clockwise by as much, and the sensor sees that turned
        // back by its orientation; the JPEG turns it on. Each quarter turn clockwise moves a
        // quarter's content to the next one.
        int sceneTurns = ShadowDisplay.getDefaultDisplay().getRotation() - SENSOR_ORIENTATION / 90 + turns;
        for (int quarter = 0; quarter < 4; quarter++) {
            paint.setColor(SCENE[Math.floorMod(quarter - sceneTurns, 4)]);
            float left = quarter == 1 || quarter == 2 ? halfWidth : 0;
            float top = quarter >= 2 ? halfHeight : 0;
            canvas.drawRect(left, top, left + halfWidth, top + halfHeight, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        picture.recycle();
        return jpeg.toByteArray();
    }
}

// Stand-in for a camera: Robolectric shadow of android.media.ImageReader: the reader end of the simulated camera's streams, holding the JPEG frames the camera sends to its surface.
package standin.camera;

import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Robolectric's image reader counts the buffers posted to its surface and hands out images for
 * them, without their content. Here the frames the camera sends wait in the reader's queue, each
 * posted as a buffer; an acquired image takes the oldest ({@link ShadowSimulatedSurfaceImage}
 * makes its plane). As on a device, the camera drops a frame while the reader already holds
 * maxImages frames not yet acquired.
 *
 * <p>It serves every image reader, in either graphics mode: Robolectric's native reader takes no
 * JPEG buffers.
 */
@Implements(ImageReader.class)
public class ShadowSimulatedImageReader extends ShadowImageReader {

    private static final int ACQUIRE_SUCCESS = 0;

    /** The reader of each surface that a reader made. */
    private static final Map<Surface, ShadowSimulatedImageReader> readers = new WeakHashMap<>();

    @RealObject
    private ImageReader reader;

    private final ArrayDeque<byte[]> frames = new ArrayDeque<>();

    /** The reader whose surface this is, or null for another surface. */
    static ShadowSimulatedImageReader of(Surface surface) {
        synchronized (readers) {
            return readers.get(surface);
        }
    }

    int width() {
        return reader.getWidth();
    }

    int height() {
        return reader.getHeight();
    }

    @Override
    @Implementation
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        synchronized (readers) {
            readers.put(surface, this);
        }
        return surface;
    }

    @Override
    @Implementation(minSdk = 34, methodName = "nativeImageSetup")
    protected int nativeImageSetupFromU(Image image) {
        synchronized (frames) {
            int status = super.nativeImageSetupFromU(image);
            if (status == ACQUIRE_SUCCESS) {
                ((ShadowSimulatedSurfaceImage) Shadow.extract(image)).setJpeg(frames.poll());
            }
            return status;
        }
    }

    /** A frame from the camera: queued and posted to the surface, which tells the reader's listener. */
    void queueFrame(byte[] jpeg) {
        synchronized (frames) {
            if (frames.size() >= reader.getMaxImages()) {
                return;
            }
            frames.add(jpeg);
        }
        // Robolectric's reader counts a buffer and calls the listener when its surface posts one.
        Surface surface = reader.getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }
}

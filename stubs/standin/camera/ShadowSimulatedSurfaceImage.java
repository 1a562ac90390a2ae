// Stand-in for a camera: Robolectric shadow of android.media.ImageReader.SurfaceImage: an image from the simulated camera holds its JPEG frame.
package standin.camera;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

/**
 * An acquired image of a JPEG stream has one plane whose buffer holds the JPEG, with no row or
 * pixel stride, as on a device. An image with no frame (one not from the camera) has no planes,
 * as with Robolectric's image.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowSimulatedSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {

    private static final String PLANE_CLASS = "android.media.ImageReader$SurfaceImage$SurfacePlane";

    @RealObject
    private Object image;

    private byte[] jpeg;

    void setJpeg(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    @Implementation
    protected @ClassName(PLANE_CLASS + "[]") Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage) {
        if (jpeg == null) {
            return null;
        }
        Class<?> planeClass = ReflectionHelpers.loadClass(image.getClass().getClassLoader(), PLANE_CLASS);
        Object plane = ReflectionHelpers.callConstructor(planeClass,
                ClassParameter.from(image.getClass(), image),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg)));
        Object planes = Array.newInstance(planeClass, 1);
        Array.set(planes, 0, plane);
        return planes;
    }
}

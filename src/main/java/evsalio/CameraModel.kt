package evsalio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ImageReader
import android.os.Handler
import android.os.SystemClock
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.calendar.TagLogger
import colour.Color2
import com.gartaro.arcolis.ui.AArcolisActivity

// Listens to a local camera and holds the latest picture, drawing it
// whenever the associated visual component is updated.
class CameraModel(context: Context) {
    /**
     * Used to ask for the camera permission and to read the display rotation. When null, no
     * permission is requested and rotation 0 is assumed.
     */
    var activity: AArcolisActivity? = null
        get() = field
    private val context: Context = context
    private var permissionGranted = false
    private var handler: Handler? = null
    @Volatile
    private var state = CameraState.IDLE
    private var sensorOrientation = 0
    private var cameraManager: CameraManager? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    @Volatile
    private var lastDrawTime = 0L
        get() = field
    /**
     * Reused for every frame and only ever grows. While pendingLength is above 0, its first
     * pendingLength bytes hold a JPEG not yet decoded.
     */
    @Volatile
    private var jpegBuffer = ByteArray(0)
    @Volatile
    private var pendingLength = 0
    @Volatile
    private var frame: Bitmap? = null
        get() = field
    @Volatile
    private var lastImageTime = 0L
        get() = field
    private val sourceRect = Rect()
    private val destRect = Rect()

    /**
     * Whether the last draw call was more than 2 seconds ago.
     *
     * @param now The current time as returned by SystemClock.elapsedRealTime().
     */
    private fun isDrawTimedOut(now: Long): Boolean {
        // With no draw for 2000 ms of elapsedRealtime, the preview counts as abandoned and the
        // camera is shut down.
        return now - lastDrawTime >= 2000
    }

    /**
     * Whether the last image was more than 2 seconds ago.
     *
     * <p>Only called on the FrameDecoder thread.
     *
     * @param now The current time as returned by SystemClock.elapsedRealTime().
     */
    private fun isImageStale(now: Long): Boolean {
        return now - lastImageTime >= 2000
    }

    /** Whether the camera is starting up or running and the draw is still active. */
    private fun isActiveAndFresh(now: Long = SystemClock.elapsedRealtime()): Boolean {
        return (state == CameraState.STARTING_UP
                || state == CameraState.RUNNING)
                && !isDrawTimedOut(now)
    }

    /** Changes the state of the local camera device. */
    private fun setState(newState: CameraState) {
        state = newState
    }

    /** Initializes and starts the camera for use. */
    private fun startCamera(width: Int, height: Int) {
        // Request code passed to the permission dialog and returned with its result.
        val ACTIVITY_CAMERA_REQUEST_CODE = 38
        // Once granted, the permission is not checked again. Without it the method returns with
        // the state still IDLE, so the next draw tries again.
        if (!permissionGranted) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                val ctx: AArcolisActivity? = activity
                if (ctx != null) {
                    ActivityCompat.requestPermissions(
                        ctx,
                        arrayOf(Manifest.permission.CAMERA),
                        ACTIVITY_CAMERA_REQUEST_CODE
                    )
                }
                return
            }
            permissionGranted = true
        }
        // Set before opening, so further draws do not start the camera again and onOpened accepts
        // the callback.
        setState(CameraState.STARTING_UP)
        if (cameraManager == null) {
            cameraManager =
                context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        }
        if (handler == null) {
            // A Handler with no looper binds to the calling thread's looper, so image and session
            // callbacks run on the thread that calls draw.
            handler = Handler()
        }
        val cameraId: String
        val characteristics: CameraCharacteristics
        run {
            var cameraId1: String? = null
            var characteristics1: CameraCharacteristics? = null
            // When there are several back-facing cameras, the last one listed is used.
            for (id: String? in cameraManager!!.cameraIdList) {
                val cameraCharacteristics =
                    cameraManager!!.getCameraCharacteristics(
                        id!!
                    )
                val orientation =
                    cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                // Cameras that do not report a facing are skipped.
                if (orientation == null || orientation != CameraCharacteristics.LENS_FACING_BACK) {
                    continue
                }
                cameraId1 = id
                characteristics1 = cameraCharacteristics
            }
            var safeCameraId: String? = cameraId1
            var safeCharacteristics: CameraCharacteristics? =
                characteristics1
            if (safeCameraId == null || safeCharacteristics == null) {
                TagLogger.error(
                    "CameraModel",
                    "Unable to find correctly facing camera"
                )
                return
            }
            cameraId = safeCameraId
            characteristics = safeCharacteristics
        }
        sensorOrientation =
            characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                ?.toInt() ?: 0
        val streamConfigurationMap: StreamConfigurationMap? =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        if (streamConfigurationMap != null) {
            val chosenSize = chooseSize(
                streamConfigurationMap.getOutputSizes(ImageFormat.JPEG),
                width,
                height
            )
            if (chosenSize == null) {
                return
            }
            cameraManager!!.openCamera(
                cameraId,
                DeviceStateCallback(characteristics, chosenSize), null
            )
        }
    }

    /**
     * Chooses, starting from the first option, the smallest size that is not smaller than the
     * desired dimensions.
     */
    private fun chooseSize(options: Array<Size>,
                           minWidth: Int,
                           minHeight: Int): Size? {
        // No JPEG output sizes means the camera cannot be used, so nothing is opened.
        if (options.size == 0) {
            return null
        }
        var smallest = options[0]

        // Returns options[0] unless an option meets both minimums and either the current pick
        // fails them or the option is smaller than it in both width and height. For
        // [1920x1080, 1280x720, 640x480] with a minimum
        // of 800x600, 1280x720 is chosen and 640x480 fails the minimum.
        for (option in options) {
            if ((option.width >= minWidth && option.height >= minHeight)
                && (smallest.width < minWidth || smallest.height < minHeight
                        || (option.width < smallest.width
                        && option.height < smallest.height))
            ) {
                smallest = option
            }
        }
        return smallest
    }

    /** Stops and shuts down the local camera. */
    private fun stopCamera() {
        setState(CameraState.SHUTTING_DOWN)
        // Repeating requests are stopped and in-flight captures aborted before the session is
        // closed.
        if (captureSession != null) {
            captureSession!!.stopRepeating()
            captureSession!!.abortCaptures()
            captureSession!!.close()
        }
        captureSession = null
        if (cameraDevice != null) {
            cameraDevice!!.close()
            cameraDevice = null
        }
        // Cleared so the next start fetches the service again. Ending in IDLE lets the next draw
        // restart the camera.
        cameraManager = null
        setState(CameraState.IDLE)
    }

    /** Draws camera content as a component is updated. */
    fun draw(width: Int, height: Int,
             canvas: Canvas, defaultBackgroundColour: Color2) {
        // Stamped first, because the decoder thread and the image listener stop work once draws
        // are 2 s old.
        lastDrawTime = SystemClock.elapsedRealtime()

        if (state == CameraState.IDLE) {
            startCamera(width, height)
        }
        // Only right and bottom are set and left and top stay 0, so the whole frame is stretched
        // over the whole canvas without keeping its aspect ratio.
        if (frame != null) {
            sourceRect.right = frame!!.width
            sourceRect.bottom = frame!!.height
            destRect.right = width
            destRect.bottom = height
            canvas.drawBitmap(frame!!, sourceRect, destRect, null)
        } else {
            canvas.drawColor(defaultBackgroundColour.argb())
        }
    }

    /** Custom DeviceStateCallback used to initiate use of the local camera. */
    inner class DeviceStateCallback(private val cameraCharacteristics: CameraCharacteristics,
                                    private val previewSize: Size) : CameraDevice.StateCallback() {
        private var imageReader: ImageReader? = null
        private var captureRequest: CaptureRequest? = null
        private var captureCallback: CameraCaptureSession.CaptureCallback? = null

        /**
         * Tries to acquire the latest image from the image reader.
         *
         * @param reader The ImageReader with the new data.
         */
        private fun onImageAvailable(cameraModel: CameraModel,
                                     reader: ImageReader) {
            // A non-zero pendingLength means the decoder has not yet taken the last copy, so newer
            // images are not copied over it.
            if (cameraModel.isActiveAndFresh()) {
                val image = reader.acquireLatestImage()
                if (image != null && cameraModel.pendingLength != 0) {
                    image.close()
                } else if (image != null) {
                    val buffer = image.planes[0].buffer
                    val bufferLength = buffer.capacity()
                    if (bufferLength > cameraModel.jpegBuffer.size) {
                        cameraModel.jpegBuffer = ByteArray(bufferLength)
                    }
                    // The bytes are copied and the image closed before pendingLength is set,
                    // because the decoder starts on a non-zero length.
                    buffer.get(cameraModel.jpegBuffer, 0, bufferLength)
                    image.close()
                    cameraModel.lastImageTime = SystemClock.elapsedRealtime()
                    cameraModel.pendingLength = bufferLength
                }
            }
        }

        /** The camera device has been closed. */
        override fun onClosed(camera: CameraDevice) {
            imageReader?.close()
            imageReader = null
        }

        /** Our initialization has been disconnected. */
        override fun onDisconnected(camera: CameraDevice) {
            // Clearing the state to IDLE lets the next draw reopen the camera.
            camera.close()
            captureSession = null
            cameraDevice = null
            cameraManager = null
            setState(CameraState.IDLE)
        }

        /** Our initialization has completed with an error state. */
        override fun onError(camera: CameraDevice, error: Int) {
            stopCamera()
        }

        /** Our initialization is complete and the local camera has been opened. */
        override fun onOpened(camera: CameraDevice) {
            // Ignored when the camera was stopped or reset between openCamera and this callback.
            if (state != CameraState.STARTING_UP) {
                return
            }
            cameraDevice = camera
            val cameraModel = this@CameraModel
            val imageListener =
                ImageReader.OnImageAvailableListener { reader -> onImageAvailable(cameraModel, reader) }
            val newReader = ImageReader.newInstance(
                previewSize.width,
                previewSize.height,
                ImageFormat.JPEG,  /* maxImages= */
                2
            )
            newReader.setOnImageAvailableListener(imageListener, handler)
            imageReader = newReader
            val targets: MutableList<Surface> = ArrayList(1)
            targets.add(imageReader!!.surface)
            val requestBuilder =
                camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            requestBuilder.addTarget(imageReader!!.surface)
            requestBuilder.set(
                CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO
            )
            val availableKeys = cameraCharacteristics.availableCaptureRequestKeys
            if (availableKeys.contains(CaptureRequest.JPEG_ORIENTATION)) {
                var rotation: Int
                rotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0
                // The display rotation is mapped to degrees and combined with the sensor angle.
                // With a sensor angle of 90: ROTATION_0 gives (90+90+270)%360 = 90, and
                // ROTATION_90 gives (90+0+270)%360 = 0.
                rotation =
                    (sensorOrientation + orientationMap[rotation] + 270) % 360
                requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, rotation)
            }
            captureRequest = requestBuilder.build()
            captureCallback =
                object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureCompleted(session: CameraCaptureSession,
                                                    request: CaptureRequest,
                                                    result: TotalCaptureResult) {}
                }
            camera.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    stopCamera()
                }

                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    captureSession!!.setRepeatingRequest(
                        captureRequest!!, captureCallback, handler)
                    // RUNNING must be set before the decoder starts, because the decoder stops the
                    // camera as soon as it sees any other state.
                    setState(CameraState.RUNNING)
                    FrameDecoder().start()
                }
            }, handler)
        }
    }

    /** Enum of all the available states for the local camera. */
    enum class CameraState {
        IDLE, STARTING_UP, RUNNING, SHUTTING_DOWN
    }
    /**
     * A thread that decodes the latest JPEG data into the displayed frame.
     *
     * <p>This thread runs immediately that the camera preview is live, unpacking the bytes from the
     * JPEG data returned.
     */
    inner class FrameDecoder : Thread() {
        override fun run() {
            // Both stamps are reset so the 2 s checks count from decoder start, not from an older
            // value.
            lastDrawTime = SystemClock.elapsedRealtime()
            lastImageTime = lastDrawTime
            while (true) {
                val now = SystemClock.elapsedRealtime()
                // Whatever ends the preview (a state change, no draws or no images for 2 s), this
                // thread has the camera stopped on the handler's thread and exits. A later draw
                // starts it again.
                if (this@CameraModel.state != CameraState.RUNNING || isDrawTimedOut(now) || isImageStale(now)) {
                    handler!!.post { stopCamera() }
                    return
                }
                if (pendingLength > 0) {
                    frame = BitmapFactory.decodeByteArray(jpegBuffer, 0, pendingLength)
                    // Clearing the length lets the image listener copy the next image.
                    pendingLength = 0
                }
            }
        }
    }

    companion object {
        /**
         * Keyed by Surface rotation constants and used only for the JPEG orientation sum.
         */
        private val orientationMap = SparseIntArray(4)

        init {
            orientationMap.append(Surface.ROTATION_0, 90)
            orientationMap.append(Surface.ROTATION_90, 0)
            orientationMap.append(Surface.ROTATION_180, 270)
            orientationMap.append(Surface.ROTATION_270, 180)
        }
    }
}

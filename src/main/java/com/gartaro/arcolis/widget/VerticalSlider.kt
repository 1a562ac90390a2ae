package com.gartaro.arcolis.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R
import app.extensions.blend
import model.Colour
import util.ColourAttributes
import app.calendar.ArgbEvaluator.AttributeEntry
import app.calendar.MathUtils
import app.calendar.MultiClickDetector
import util.x
import util.y
import util.copyWithOverride
import util.toHsv
import util.z

class VerticalSlider(
    context: Context,
    private val sliderMode: SliderMode,
    private val colourSource: AttributeEntry?,
    baseColour: Colour?,
    private val pointerMode: PointerMode,
    private val showDelete: Boolean,
    private val showColourMix: Boolean,
) : View(context) {

    // Dark rounded background behind the slider.
    private val background = RectF()
    private val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.vertical_slider_background_corner_radius).toFloat()

    // Pointer triangle above or below the background, depending on the pointer mode.
    private val pointerPath: Path = Path()

    // Sizes
    private val iconSize = context.resources.getDimensionPixelSize(R.dimen.vertical_slider_icon_size)
    private val iconMargin = context.resources.getDimensionPixelSize(R.dimen.vertical_slider_icon_margin)

    private var baseColour: Colour = baseColour ?: ColourAttributes.defaultColour()
    /**
     * Other modes, or a missing source, use the neutral colour for both ends.
     */
    private var endColour: Colour = if (sliderMode == SliderMode.SINGLE_COLOUR_ATTRIBUTE && colourSource != null) colourSource.endColour() else ColourAttributes.neutralColour()
    private var startColour: Colour = if (sliderMode == SliderMode.SINGLE_COLOUR_ATTRIBUTE && colourSource != null) colourSource.startColour() else ColourAttributes.neutralColour()
    private val fullWidth = resources.getDimensionPixelSize(sliderMode.fullWidth)
    private val totalHeight = resources.getDimensionPixelSize(sliderMode.totalHeight)
    private val triangleHeight =
        if (pointerMode != PointerMode.NONE) resources.getDimensionPixelSize(R.dimen.vertical_slider_triangle_height).toFloat() else 0f
    private val darkBackgroundWidth = resources.getDimensionPixelSize(sliderMode.darkBackgroundWidth)
    private val halfWidth = darkBackgroundWidth * 0.5f
    /**
     * The height left for the background after the pointer triangle; with PointerMode.NONE it
     * equals totalHeight.
     */
    private val sliderBottom = totalHeight.toFloat() - triangleHeight
    private val colourTrackWidth = resources.getDimensionPixelSize(R.dimen.vertical_slider_colour_track_width)
    private val borderWidth = resources.getDimensionPixelSize(R.dimen.vertical_slider_colour_slider_border_width).toFloat()
    private val halfBorderWidth = borderWidth * 0.5f
    private val sliderLength = resources.getDimensionPixelSize(R.dimen.vertical_slider_colour_slider_length)
    private val sliderHeight = resources.getDimensionPixelSize(R.dimen.vertical_slider_colour_slider_height)
    private val valueTrackWidthFull = resources.getDimensionPixelSize(R.dimen.vertical_slider_value_track_width_full)
    private val valueTrackWidthBelow = resources.getDimensionPixelSize(R.dimen.vertical_slider_value_track_width_below)
    private val handleRadius = resources.getDimensionPixelSize(R.dimen.vertical_slider_handle_radius).toFloat()
    private val handleTouchDistance = resources.getDimensionPixelSize(R.dimen.vertical_slider_handle_touch_distance).toFloat()
    private val directionMovement = resources.getDimensionPixelSize(R.dimen.vertical_slider_direction_movement).toFloat()

    // Paints. Bits we reconfigure later are flagged.
    private val backgroundPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.vertical_slider_dark_background)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val whitePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val borderPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.vertical_slider_colour_slider_border)
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        isAntiAlias = true
    }
    // Gradients are drawn one pixel line at a time without anti-aliasing. SRC_ATOP only paints where
    // the buffer already has pixels, so the lines stay inside the white rounded track drawn first.
    private val gradientPaint = Paint().apply {
        style = Paint.Style.STROKE
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        isAntiAlias = false
    }
    private val valueFullPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.vertical_slider_value_track_full)
        style = Paint.Style.FILL
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.vertical_slider_value_track_width_full).toFloat()
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }
    private val valueBelowPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.vertical_slider_value_track_below)
        style = Paint.Style.FILL
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.vertical_slider_value_track_width_below).toFloat()
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }
    private val handlePaint = Paint().apply {       // Colour updated
        style = Paint.Style.FILL
        isAntiAlias = true
        // The int mode uses a fixed infill. Other modes start from the base colour and are
        // recoloured on each position change.
        color = (if (
            sliderMode == SliderMode.SINGLE_INT_VALUE
        ) ContextCompat.getColor(context, R.color.vertical_slider_handle_single_value_infill)
        else this@VerticalSlider.baseColour.toArgb())
    }
    private val handleBorderPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.vertical_slider_handle_border)
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.vertical_slider_handle_border_width).toFloat()
        isAntiAlias = true
    }

    // Values
    private var position = 0.5f
    private var intMax = 100
    private var intMin = 0
    private var saturation = 0f

    // Layout geometry stashed during onSizeChanged.
    private var centreX = 0f
    private var trackStart = 0f
    private var trackEnd = 0f

    // Touch state, logic for gestures / buttons
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var sliderStartX = 0f
    private var sliderStartY = 0f

    private val clickListener = SliderGestures()
    private val multiClickDetector = MultiClickDetector(context, resources.getDimensionPixelSize(R.dimen.vertical_slider_click_distance), clickListener).apply {
        registerMultiClickListener(2, clickListener)
    }

    // Reusable buffer for HSV -> ARGB conversions to avoid allocations.
    private val hsvBuffer = floatArrayOf(0f, 1f, 1f)

    // Source and destination rects for the value track bitmap.
    private val valueSrcRect = Rect()
    private val valueDstRect = RectF()
    // Source and destination rects for the saturation/value picker; only used in RGB mode.
    private val gradientSrcRect = Rect()
    private val gradientDstRect = RectF()
    // Touch targets
    private val trackTouchArea = RectF()
    private val handleTouchArea = RectF()
    private var touchState = TouchState.IDLE
    // Offscreen drawing buffers
    private var valueBitmap: Bitmap? = null
    private var valueCanvas: Canvas? = null
    private var gradientBitmap: Bitmap? = null
    private var gradientCanvas: Canvas? = null

    // delete / colour mix buttons
    private var deleteIcon: Drawable? = null
    private var deleteRect: RectF? = null
    private var colourMixIcon: Drawable? = null
    private var colourMixRect: RectF? = null

    // Callbacks
    var onDeleteClickedCallback: (() -> Unit)? = null
    var onAdvancedClickedCallback: (() -> Unit)? = null
    var onColourChangedCallback: ((Colour) -> Unit)? = null
    var onIntValueChangedCallback: ((Int) -> Unit)? = null
    var onTouchOutsideCallback: (() -> Unit)? = null

    inner class SliderGestures : MultiClickDetector.OnSingleTapListener, MultiClickDetector.OnMultiClickListener {
        override fun onTap(view: View, tapX: Float, tapY: Float) {
            // Both rects stay null until onSizeChanged. Delete is checked before colour mix. A tap
            // counts as outside only when it also misses the track and the handle area.
            val dr = deleteRect
            val cr = colourMixRect
            if (dr != null && dr.contains(tapX, tapY)) {
                onDeleteClickedCallback?.invoke()
            } else if (cr != null && cr.contains(tapX, tapY)) {
                onAdvancedClickedCallback?.invoke()
            } else if (!trackTouchArea.contains(tapX, tapY) && !handleTouchArea.contains(tapX, tapY)) {
                onTouchOutsideCallback?.invoke()
            }
        }

        override fun onMultiClick(view: View, count: Int, touchX: Float, touchY: Float) {
            // In RGB mode a multi-click on the track or handle animates the position back to 0,
            // the pure hue, over 300 ms. Each frame fires the colour callback.
            if (sliderMode != SliderMode.RGB) return
            if ((trackTouchArea.contains(touchX, touchY) || handleTouchArea.contains(touchX, touchY))) {
                val animator = ValueAnimator.ofFloat(saturation, 0f)
                animator.duration = 300
                animator.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    setHorizontalRelativePosition(value)
                }
                animator.start()
            }
        }
    }

    // Lazily allocate (or reallocate on size change) the gradient buffer and clear its contents.
    private fun ensureGradientCanvas(width: Int, height: Int): Canvas {
        val bitmap = gradientBitmap
        // A reused bitmap is erased because SRC_ATOP lines land wherever pixels already exist;
        // stale pixels would let them spill outside the new rounded backing. Bitmap.createBitmap
        // rejects a zero or negative size.
        return if (bitmap != null && bitmap.width == width && bitmap.height == height) {
            bitmap.eraseColor(Color.TRANSPARENT)
            gradientCanvas!!
        } else {
            val freshBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            gradientCanvas = Canvas(freshBitmap)
            gradientBitmap = freshBitmap
            gradientCanvas!!
        }
    }

    // Lazily allocate (or reallocate on size change) the value-track buffer and clear its contents.
    // Transparent backdrop means anti-aliased pixels at the line edges blend against the slider
    // background rather than against an opaque rectangle.
    private fun ensureValueCanvas(width: Int, height: Int): Canvas {
        val bitmap = valueBitmap
        // Erased for the same SRC_ATOP reason as the gradient buffer.
        return if (bitmap != null && bitmap.width == width && bitmap.height == height) {
            bitmap.eraseColor(Color.TRANSPARENT)
            valueCanvas!!
        } else {
            val freshBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            valueCanvas = Canvas(freshBitmap)
            valueBitmap = freshBitmap
            valueCanvas!!
        }
    }

    // The saturation/value picker is painted into an offscreen buffer and blitted scaled.
    // The border stroke is centred on an outline inset by half its width. Across the width the
    // position runs from -1 (black) through the pure hue (0) to 1 (white).
    private fun drawSaturationValueGradient() {
        val w = sliderLength
        val h = sliderHeight
        val radius = h * 0.5f

        val canvas = ensureGradientCanvas(w, h)
        // Opaque white inside the rounded rect; the SRC_ATOP lines only land on it, so the corners stay transparent.
        canvas.drawRoundRect(halfBorderWidth, halfBorderWidth, w - halfBorderWidth, h - halfBorderWidth, radius, radius, whitePaint)

        // Sets the hue and resets saturation and value. svToArgb below rewrites only those two per
        // column, so the hue must already be in the buffer.
        fillHsvBuffer(currentHue)
        // Each column steps across a range of 2. With w 200 each column advances 0.01, so column
        // 100 is the pure hue and the last column stops one step short of 1.
        val sliderBuffer = 2f / w
        for (sliderX in 0 until w) {
            val pos = -1f + sliderX * sliderBuffer      // -1 <-> 1 from the position in GUI
            val sat = saturationFromPosition(pos)
            val colour = valueFromPosition(pos)
            gradientPaint.color = svToArgb(sat, colour)
            canvas.drawLine(sliderX.toFloat(), 0f, sliderX.toFloat(), h.toFloat(), gradientPaint)
        }

        // Border drawn last so it overwrites the gradient at the perimeter, centred on the rrect edge.
        canvas.drawRoundRect(halfBorderWidth, halfBorderWidth, w - halfBorderWidth, h - halfBorderWidth, radius, radius, borderPaint)
    }

    // Hue track: each row gets its own hue, from 0 at the top to 360 at the bottom, at the
    // current saturation and value.
    private fun drawHueGradient() {
        val w = colourTrackWidth
        // The bitmap is one track width taller than the travel between trackStart and trackEnd, so
        // the rounded ends reach half a width past each end. The dst rect in redrawValueTrack uses
        // the same extension, so it blits at about 1:1.
        val h = trackEnd - trackStart + w
        val heightInt = h.toInt()

        val canvas = ensureValueCanvas(w, heightInt)
        val radius = colourTrackWidth * 0.5f
        // Opaque white backing for the SRC_ATOP rows.
        canvas.drawRoundRect(0f, 0f, w.toFloat(), h, radius, radius, whitePaint)

        // Set the saturation and value from the current handle position.
        fillHsvBuffer(0f, currentSaturation, currentValue)
        // Rows 0 to h map to hues 0 to 360: with h 400 each row adds 0.9 degrees and row 200 is
        // hue 180. Only the hue changes per row; saturation and value stay as set above.
        val gradRound = 360f / h

        for (sliderY in 0 until heightInt) {
            val sliderHue = sliderY * gradRound
            gradientPaint.color = hueToArgb(sliderHue)
            canvas.drawLine(0f, sliderY.toFloat(), w.toFloat(), sliderY.toFloat(), gradientPaint)
        }
    }

    private fun prepareGradient() {
        when (sliderMode) {
            SliderMode.RGB -> {
                drawSaturationValueGradient()
                // drawSaturationValueGradient always leaves gradientBitmap set.
                val bm = gradientBitmap!!
                val bw = bm.width
                val bh = bm.height
                gradientSrcRect.set(0, 0, bw, bh)
            }
            else -> {}
        }
    }

    // Single colour attribute track: blends from the start colour at the bottom to the end colour at the top.
    private fun drawSingleColourTrack() {
        val w = colourTrackWidth
        // Same height rule as the hue track.
        val h = trackEnd - trackStart + w
        val heightInt = h.toInt()
        val canvas = ensureValueCanvas(w, heightInt)
        val radius = colourTrackWidth * 0.5f
        canvas.drawRoundRect(0f, 0f, w.toFloat(), h, radius, radius, whitePaint)

        // Row 0 is the top. With h 400, row 100 gets sliderPos 0.25 and a blend fraction of 0.75.
        val gradRound = 1f / h
        for (sliderY in 0 until heightInt) {
            val sliderPos = sliderY.toFloat() * gradRound
            gradientPaint.color = startColour.blend(endColour, 1f - sliderPos).toArgb()
            canvas.drawLine(0f, sliderY.toFloat(), w.toFloat(), sliderY.toFloat(), gradientPaint)
        }
    }

    // Single int value: the full track first, then the part below the handle drawn over it.
    private fun drawIntTrack() {
        val w = valueTrackWidthFull
        // Same height rule as the hue track.
        val h = trackEnd - trackStart + w
        val offsetRound = w * 0.5f
        val heightInt = h.toInt()
        val canvas = ensureValueCanvas(w, heightInt)
        // ROUND caps reach half the stroke width past each end, so both lines are inset by that
        // much to keep the caps inside the bitmap.
        canvas.drawLine(offsetRound, valueTrackWidthFull * 0.5f, offsetRound, h - valueTrackWidthFull * 0.5f, valueFullPaint)       // Draw the full width background first
        // Position 0 puts the top of the active part at h, the bottom, and position 1 puts it at
        // 0. With h 400 and position 0.25 it starts at row 300.
        val activeA = MathUtils.lerp(h, 0f, position)
        canvas.drawLine(offsetRound, activeA, offsetRound, h - valueTrackWidthFull * 0.5f, valueBelowPaint)
    }

    // Redraws the value track for the current mode and places it between the track ends.
    private fun redrawValueTrack() {
        when (sliderMode) {
            SliderMode.RGB -> drawHueGradient()
            SliderMode.SINGLE_COLOUR_ATTRIBUTE -> drawSingleColourTrack()
            SliderMode.SINGLE_INT_VALUE -> drawIntTrack()
            else -> return
        }
        // Each mode branch above fills valueBitmap; NO_SLIDER returns before this.
        val bm = valueBitmap!!
        val bw = bm.width.toFloat()
        val bh = bm.height.toFloat()
        val scaleAdjust = bw * 0.5f
        valueSrcRect.set(0, 0, bw.toInt(), bh.toInt())
        // The dst rect covers the whole track, extending past the track ends by half the track
        // width so the round end-caps land in their proper place.
        valueDstRect.set(centreX - scaleAdjust, trackStart - scaleAdjust, centreX + scaleAdjust, trackEnd + scaleAdjust)
    }

    private fun hsvToArgb(hue: Float, sat: Float, brightness: Float): Int =
        Color.HSVToColor(fillHsvBuffer(hue, sat, brightness))

    /**
     * hueToArgb writes only the hue and svToArgb only saturation and value. Both rely on the
     * shared buffer's other components having been set by fillHsvBuffer first. hsvToArgb
     * overwrites all three.
     */
    private fun hueToArgb(value: Float): Int {
        hsvBuffer[0] = value
        return Color.HSVToColor(hsvBuffer)
    }

    private fun svToArgb(sat: Float, brightness: Float): Int {
        hsvBuffer[1] = sat
        hsvBuffer[2] = brightness
        return Color.HSVToColor(hsvBuffer)
    }

    private fun fillHsvBuffer(hue: Float = 0f, sat: Float = 1f, brightness: Float = 1f): FloatArray {
        hsvBuffer[0] = hue
        hsvBuffer[1] = sat
        hsvBuffer[2] = brightness

        return hsvBuffer
    }

    // Positions the saturation/value picker and its touch area around the handle.
    private fun updateHandleBounds() {
        val halfHeight = (gradientBitmap?.height ?: 0) * 0.5f
        val halfWidth = sliderLength * 0.5f
        // The picker is centred on the handle at 0 and shifts left as the position grows, so the
        // handle sits over the current spot in it.
        val center = centreX - halfWidth - saturation * halfWidth
        val sliderY = currentHandleY
        gradientDstRect.set(center, sliderY - halfHeight, center + sliderLength, sliderY + halfHeight)
        handleTouchArea.set(
            centreX - sliderLength, sliderY - handleTouchDistance,
            centreX + sliderLength, sliderY + handleTouchDistance,
        )
    }

    private fun applyPosition(pos: Float, doCallback: Boolean = true) {
        position = pos.coerceIn(0f, 1f)

        // Handle vertical handle position update for this slider mode.
        applyValue(position, doCallback)
    }

    private fun applyValue(pos: Float, doCallback: Boolean) {
        val cb = onColourChangedCallback
        when (sliderMode) {
            SliderMode.RGB -> {
                // vertically moving the handle on RGB- applies the new hue to the handle.
                val colour = currentColour
                handlePaint.color = colour.toArgb()

                // Redraw the picker for the new hue and move it with the handle
                prepareGradient()
                // The picker columns use the current hue, so in RGB mode the picker is redrawn and
                // moved on every vertical change.
                updateHandleBounds()
                // Fire the Colour Changed observer
                if (doCallback) cb?.invoke(colour)
            }

            SliderMode.SINGLE_COLOUR_ATTRIBUTE -> {
                val colour = currentColour

                // The handle shows the blend between the start and end colours.
                val handleColour = startColour.blend(endColour, pos)
                handlePaint.color = handleColour.toArgb()
                if (doCallback) cb?.invoke(colour)
            }

            SliderMode.SINGLE_INT_VALUE -> {
                // The int track shows the part below the handle, so redraw it.
                val value = MathUtils.lerpInt(intMin, intMax, pos)
                val intCb = onIntValueChangedCallback

                // The shaded part of the int track depends on the position, so the track is
                // redrawn on each change.
                redrawValueTrack()
                val fixedIntCb = intCb
                if (doCallback && fixedIntCb != null) {
                    fixedIntCb(value)
                }
            }
            // These modes are given an empty space, no need to track a handle / position
            SliderMode.NO_SLIDER -> {}
        }

        invalidate()
    }

    private fun applyHorizontalPosition(pos: Float, doCallback: Boolean) {
        saturation = pos.coerceIn(sliderMode.minValue, sliderMode.maxValue)

        // What changes for Horizontal moves depends on the slider mode
        when (sliderMode) {
            SliderMode.RGB -> {
                val cb = onColourChangedCallback
                val colour = currentColour

                handlePaint.color = colour.toArgb()

                // The hue track uses the new saturation and value, and the picker moves with the position.
                redrawValueTrack()
                updateHandleBounds()
                if (doCallback && cb != null) {
                    cb(colour)
                }
            }
            else -> {}
        }

        // Move the handle horizontaly relative to the saturation value.
        invalidate()
    }

    private fun awaitingDirection(e: MotionEvent): TouchState {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val curX = e.x
                val curY = e.y
                val handleY = MathUtils.lerp(trackEnd, trackStart, position)
                // Horizontal movement is checked first, so a move past the threshold on both axes
                // starts a horizontal drag. The down point and the start position are recaptured
                // here so the drag is measured from this point without a jump.
                return if (MathUtils.absDiff(touchDownX, curX) >= directionMovement) {
                    touchDownX = curX
                    sliderStartX = centreX - saturation * sliderLength * 0.5f
                    TouchState.MOVING_HORIZONTALLY
                } else if (MathUtils.absDiff(touchDownY, curY) >= directionMovement) {
                    // Moved a little on the Y axis.
                    touchDownY = curY
                    sliderStartY = handleY
                    TouchState.MOVING_VERTICALLY
                } else {
                    // Keep waiting for more movement.
                    TouchState.AWAITING_DIRECTION
                }
            }
            else -> return TouchState.IDLE
        }
    }

    private fun setVerticalPosition(sliderY: Float) {
        // Inverse of currentHandleY. Touches above trackStart or below trackEnd give values
        // outside 0..1, which applyPosition clamps.
        val newPos = MathUtils.inverseLerp(trackEnd, trackStart, sliderY)
        applyPosition(newPos)
    }

    private fun handleTouchDown(event: MotionEvent): TouchState {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.x
                val touchY = event.y

                if (trackTouchArea.contains(touchX, touchY)) {
                    val yHandle = MathUtils.lerp(trackEnd, trackStart, position)
                    // Within handleTouchDistance of the handle the touch grabs it. Modes that
                    // allow diagonal moves wait for a direction; the others reapply the same
                    // position, which fires the callback once. Elsewhere on the track the handle
                    // jumps to the touch and dragging continues from there.
                    if (MathUtils.absDiff(yHandle, touchY) <= handleTouchDistance) {
                        // Direct touch on the handle / slider
                        touchDownX = touchX
                        touchDownY = touchY
                        if (sliderMode.allowsDiagonal) {
                            return TouchState.AWAITING_DIRECTION
                        } else {
                            sliderStartY = yHandle
                            setVerticalPosition(yHandle)
                        }
                    } else {
                        touchDownY = touchY
                        sliderStartY = touchY
                        setVerticalPosition(touchY)
                    }
                    return TouchState.MOVING_VERTICALLY
                } else if (handleTouchArea.contains(touchX, touchY)) {

                    // Where the touch went down
                    touchDownX = touchX

                    // Where the picker was when the touch went down, lets us use deltas
                    // for dragging motions in the handle.
                    sliderStartX = centreX - saturation * sliderLength * 0.5f
                    return TouchState.MOVING_HORIZONTALLY
                } else {
                    return TouchState.IDLE
                }
            }
            else -> return TouchState.IDLE
        }
    }

    private fun handleHorizontalDrag(event: MotionEvent): TouchState {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The drag distance from the touch-down point, added to where the picker started,
                // gives the new position; using deltas avoids a jump on the first move event.
                var curX = event.x
                // xDiff is the finger's travel reversed, so curX is where the picker's centre
                // would be after following the finger. Example: with saturation 0.5 and
                // sliderLength 200, sliderStartX is centreX - 50; dragging 50 px right gives curX
                // = centreX, the midpoint, so valueAt returns 0.
                val xDiff = touchDownX - curX
                curX = sliderStartX - xDiff
                val halfLength = sliderLength * 0.5f
                val centreInnerX = centreX - halfLength
                val centreOuterX = centreX + halfLength
                val newSat = sliderMode.valueAt(MathUtils.inverseLerpClamped(centreInnerX, centreOuterX, curX))

                // valueAt turns the picker centre into the negated position, so it is negated
                // back. At the first move curX equals sliderStartX and this reproduces the current
                // position, so there is no jump. Dragging right lowers the position towards black,
                // keeping the picker under the finger.
                setHorizontalRelativePosition(-newSat)
                return TouchState.MOVING_HORIZONTALLY
            }
            else -> return TouchState.IDLE
        }
    }

    private fun handleVerticalDrag(event: MotionEvent): TouchState {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The difference from the down position, added to the original
                // slider position, gives the applied slider value.
                val curY = event.y
                val yDiff = touchDownY - curY
                setVerticalPosition(sliderStartY - yDiff)
                return TouchState.MOVING_VERTICALLY
            }
            else -> return TouchState.IDLE
        }
    }

    private val currentHue get() = hueFromPosition(position)
    private val currentSaturation get() = saturationFromPosition(saturation)
    private val currentValue get() = valueFromPosition(saturation)
    private val currentARGB get() = hsvToArgb(currentHue, currentSaturation, currentValue)
    private val currentColour
        get() = when (sliderMode) {
            SliderMode.RGB  -> baseColour.copyWithOverride(currentARGB)
            SliderMode.SINGLE_COLOUR_ATTRIBUTE -> colourSource?.colourAt(baseColour, position) ?: baseColour
            SliderMode.SINGLE_INT_VALUE, SliderMode.NO_SLIDER -> ColourAttributes.emptyColour()
        }
    /**
     * Position 0 is trackEnd (bottom) and 1 is trackStart (top). With trackStart 40, trackEnd 240
     * and position 0.25 the handle sits at 190.
     */
    private val currentHandleY get() = MathUtils.lerp(trackEnd, trackStart, position)

    fun setColour(colour: Colour, doCallback: Boolean) {
        // Set first because currentColour builds on baseColour.
        baseColour = colour

        when (sliderMode) {
            SliderMode.RGB -> {
                val hsv = colour.toHsv(null)!!
                val hue = hsv.x                                         // Hue is stored in x
                val position = hueToPosition(hue)
                // The hue goes in without a callback. The horizontal step below then fires a
                // single callback, once both hue and position reflect the new colour.
                applyPosition(position, false)

                val sat = hsv.y                                         // Saturation in y, value in z
                val value = hsv.z
                val relativePosition = positionFromSv(sat, value)
                setHorizontalRelativePosition(relativePosition, doCallback)
            }

            SliderMode.SINGLE_COLOUR_ATTRIBUTE -> {
                val channel = colourSource?.channelOf(colour) ?: return
                // A channel of 51 gives position 0.2.
                val position = channel / 255f
                applyPosition(position, doCallback)
            }

            else -> {
                // Other modes have no colour to show.
            }
        }
    }

    fun setHorizontalRelativePosition(relativePosition: Float, doCallback: Boolean = true) {
        // Modes other than RGB have minValue and maxValue of 0, which pins their horizontal
        // position at 0.
        saturation = relativePosition.coerceIn(sliderMode.minValue, sliderMode.maxValue)
        applyHorizontalPosition(saturation, doCallback)
    }

    fun setSingleValues(min: Int, max: Int, value: Int) {
        intMin = min
        intMax = max

        // Only the int mode uses the range; other modes store it without moving the handle.
        if (sliderMode == SliderMode.SINGLE_INT_VALUE) {
            val position = MathUtils.inverseLerpInt(min, max, value)
            applyPosition(position, false)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Slider background edge to edge
        canvas.drawRoundRect(background, cornerRadius, cornerRadius, backgroundPaint)

        // pointer triangle next to the slider, same dark background colour as the track
        if (!pointerPath.isEmpty) canvas.drawPath(pointerPath, backgroundPaint)

        if (sliderMode != SliderMode.NO_SLIDER) {
            // Value track: blt the buffered bitmap scaled to the dst rect.
            valueBitmap?.let { canvas.drawBitmap(it, valueSrcRect, valueDstRect, null) }

            // Saturation/value picker sits on top of the value track (empty in other modes).
            gradientBitmap?.let { canvas.drawBitmap(it, gradientSrcRect, gradientDstRect, null) }
        }

        // Delete button
        deleteIcon?.draw(canvas)

        // Advanced button
        colourMixIcon?.draw(canvas)

        // Handle, the filled dot with a contrast stroke on top. Only drawn when there is a slider.
        if (sliderMode != SliderMode.NO_SLIDER) {
            // The handle is drawn last, over the track and the picker.
            val handleY = currentHandleY
            canvas.drawCircle(centreX, handleY, handleRadius, handlePaint)
            canvas.drawCircle(centreX, handleY, handleRadius, handleBorderPaint)
        }
    }

    /**
     * The size is fixed by the slider mode's dimensions, whatever the parent's constraints.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val finalWidth = fullWidth
        val finalHeight = totalHeight
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY),
        )
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(newWidth, newHeight, oldw, oldh)
        // Position and size the housing
        var startY = 0f               // Pointer above the slider? The housing starts below it. This is the housing starting position
        val endY: Float
        centreX = newWidth * 0.5f      // the horizontal centre is always at the centre of the width of this canvas
        val halfTriangle = resources.getDimensionPixelSize(R.dimen.vertical_slider_triangle_width) * 0.5f

        // The total height is fixed. NONE has triangleHeight 0, so the background fills it. BELOW
        // ends the background at sliderBottom with the triangle under it. ABOVE shifts the
        // background down by the triangle so it ends at totalHeight: with totalHeight 300 and
        // triangle 12 the background runs from 12 to 300.
        when (pointerMode) {
            PointerMode.NONE -> {
                endY = sliderBottom
            }

            PointerMode.BELOW -> {
                // Pointer fits below the housing
                endY = sliderBottom
                pointerPath.reset()
                pointerPath.moveTo(centreX - halfTriangle, endY)
                pointerPath.lineTo(centreX + halfTriangle, endY)
                pointerPath.lineTo(centreX, endY + triangleHeight)
                pointerPath.close()
            }

            PointerMode.ABOVE -> {
                startY = triangleHeight
                endY = sliderBottom + startY
                pointerPath.reset()
                pointerPath.moveTo(centreX - halfTriangle, startY)
                pointerPath.lineTo(centreX + halfTriangle, startY)
                pointerPath.lineTo(centreX, 0f)
                pointerPath.close()
            }
        }

        // Assign the final value to the background
        background.set(centreX - halfWidth, startY, centreX + halfWidth, endY)

        // Delete button at the left of the top edge
        if (sliderMode.supportsDelete && showDelete) {
            // mutate() gives this drawable its own state, so the tint does not reach other uses of
            // the same resource.
            deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_trash)?.mutate()?.also {
                it.setTint(ContextCompat.getColor(context, R.color.vertical_slider_delete_icon_tint))
                it.setBounds(
                    (centreX - halfWidth + iconMargin).toInt(),
                    (startY + iconMargin).toInt(),
                    (centreX - halfWidth + iconMargin + iconSize).toInt(),
                    (startY + iconMargin + iconSize).toInt(),
                )
            }
            // The top band is split at centreX, with delete on the left half and colour mix on the
            // right. Each is iconMargin * 2 + iconSize tall.
            deleteRect = RectF(centreX - halfWidth, startY, centreX, startY + iconMargin * 2f + iconSize)
        }

        // Colour mix button at the right of the top edge
        if (sliderMode.supportsColourMix && showColourMix) {
            colourMixIcon = ContextCompat.getDrawable(context, R.drawable.ic_colour_mix)?.also {
                it.setBounds(
                    (centreX + halfWidth - iconMargin - iconSize).toInt(),
                    (startY + iconMargin).toInt(),
                    (centreX + halfWidth - iconMargin).toInt(),
                    (startY + iconMargin + iconSize).toInt(),
                )
            }
            colourMixRect = RectF(centreX, startY, centreX + halfWidth, startY + iconMargin * 2f + iconSize)
        }

        // The track's top margin depends on whether any button is shown.
        val noButtonMargin = resources.getDimensionPixelSize(R.dimen.vertical_slider_track_margin_no_icon).toFloat()
        val buttonMargin = resources.getDimensionPixelSize(R.dimen.vertical_slider_track_margin_with_icon).toFloat()

        // Reads deleteIcon and colourMixIcon, so it must follow the button setup above.
        trackStart = startY + if (deleteIcon == null && colourMixIcon == null) noButtonMargin else buttonMargin
        trackEnd = endY - noButtonMargin

        // Starts handleRadius above trackStart so the handle stays touchable at the top, and
        // reaches down to the bottom of the background.
        trackTouchArea.set(centreX - halfWidth, trackStart - handleRadius, centreX + halfWidth, endY)

        // Set up the value bitmap for delivery
        redrawValueTrack()

        // Gradient redraw with the default colour, if included
        prepareGradient()

        // Reads the picker bitmap height, so it runs after prepareGradient. All three steps need
        // centreX and the track ends set above.
        updateHandleBounds()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // The click detector sees every event before the drag state machine, so taps are
            // detected alongside drags. Any action a state does not expect, including ACTION_UP,
            // returns it to IDLE.
            multiClickDetector.handleTouch(this, event)
            touchState = when (touchState) {
                TouchState.IDLE -> handleTouchDown(event)
                TouchState.AWAITING_DIRECTION -> awaitingDirection(event)
                TouchState.MOVING_VERTICALLY -> handleVerticalDrag(event)
                TouchState.MOVING_HORIZONTALLY -> handleHorizontalDrag(event)
            }
        }
        // Returning true keeps the rest of the gesture coming to this view, including taps outside
        // the slider reported through onTouchOutsideCallback.
        return true
    }

    enum class PointerMode { NONE, BELOW, ABOVE }

    enum class SliderMode(
        val fullWidth: Int,
        val darkBackgroundWidth: Int,
        val allowsDiagonal: Boolean,
        val supportsDelete: Boolean,
        val supportsColourMix: Boolean,
        val minValue: Float,
        val maxValue: Float,
    ) {
        RGB(
            R.dimen.vertical_slider_full_colour_width,
            R.dimen.vertical_slider_colour_dark_background_width,
            allowsDiagonal = true,
            supportsDelete = true,
            supportsColourMix = true,
            minValue = -1f,
            maxValue = 1f,
        ),
        SINGLE_COLOUR_ATTRIBUTE(
            R.dimen.vertical_slider_full_colour_width,
            R.dimen.vertical_slider_colour_dark_background_width,
            allowsDiagonal = false,
            supportsDelete = true,
            supportsColourMix = true,
            minValue = 0f,
            maxValue = 0f,
        ),
        SINGLE_INT_VALUE(
            R.dimen.vertical_slider_value_width,
            R.dimen.vertical_slider_value_dark_background_width,
            allowsDiagonal = false,
            supportsDelete = false,
            supportsColourMix = false,
            minValue = 0f,
            maxValue = 0f,
        ),

        NO_SLIDER(
            R.dimen.vertical_slider_value_width,
            R.dimen.vertical_slider_value_dark_background_width,
            allowsDiagonal = false,
            supportsDelete = true,
            supportsColourMix = true,
            minValue = 0f,
            maxValue = 0f,
        );

        // All modes share the same total height.
        val totalHeight = R.dimen.vertical_slider_total_height

        // Normalised position within the slider range to the actual range value.
        fun valueAt(normalizedPos: Float) = MathUtils.lerp(minValue, maxValue, normalizedPos)
    }

    private enum class TouchState { IDLE, AWAITING_DIRECTION, MOVING_VERTICALLY, MOVING_HORIZONTALLY }

    companion object {

        // Picker position for a saturation and value: 0 is the pure hue, positive towards white,
        // negative towards black.
        fun positionFromSv(sat: Float, value: Float): Float {
            val sVal = 1f - sat           // How far towards white
            val vSat = 1f - value         // How far towards black
            // Example: sat 0.2 and value 0.9 give 0.8, towards white; sat 1 and value 0.5 give
            // -0.5, towards black. Only the larger of the two distances is kept, and a tie goes to
            // black.
            return if (vSat >= sVal) -vSat else sVal
        }

        /**
         * Position 1 is the top of the track and gives hue 0; position 0 is the bottom and gives
         * 360. Example: 0.25 gives 270.
         */
        fun hueFromPosition(pos: Float) = (1f - pos) * 360f

        /**
         * Only the white half of the picker (0 to 1) lowers saturation: 0.25 gives 0.75. Negative
         * positions keep full saturation.
         */
        fun saturationFromPosition(normalizedPos: Float) = if (normalizedPos in 0f..1f) {
            1f - normalizedPos
        } else {
            1f
        }

        /**
         * Only the black half (-1 to 0) lowers the value: -0.4 gives 0.6. Positive positions keep
         * full value.
         */
        fun valueFromPosition(normalizedPos: Float) =
            if (normalizedPos in -1f..0f) {
                1f + normalizedPos
            } else {
                1f
            }

        /**
         * Inverse of hueFromPosition, dividing by 360: hue 90 gives 0.75.
         */
        fun hueToPosition(hue: Float) = 1f - hue * 0.0027777778f
    }

}

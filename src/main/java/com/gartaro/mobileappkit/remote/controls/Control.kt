package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.ui.util.cropCenter
import app.ui.util.letterboxCenter
import com.gartaro.arcolis.R

/**
 * Base class for the controls of the mobile remote.
 *
 * Extends [FrameLayout], providing:
 * - A rounded background, drawn with a solid colour or a scaled background image
 * - A rounded border, drawn full size or inset according to [BorderMode]
 * - An internal [ImageView] and [TextView] inflated from `R.layout.control`, padded and sized
 *   relative to the smallest side of the control
 *
 * Subclasses override [onContentLayout] to lay out their own content after text or size
 * changes, and [onSizeResolved] to react to changes in size of the control.
 *
 * @see [Dial]
 */
open class Control : FrameLayout {

    companion object {}

    /**
     * Specifies whether the border is drawn full size, sharing the bounds of the background,
     * or as an inset border drawn inside the full-size background.
     *
     * @see [setBorderProperties]
     */
    enum class BorderMode { FULL, INSET }

    /**
     * Specifies how background images are scaled onto the control.
     *
     * @see [setBackgroundImageScaleMode]
     * @see [setBackgroundImage]
     */
    enum class ImageScaleMode { FILL_CROP, FIT_INSIDE }

    /** Identifier of the control. */
    var uid: String = ""

    // ----- Theme -----
    private var cornerRadius = 0f
    private var borderFraction = 0f
    private var borderColour = 0

    // ----- Layout -----
    private var imageView: ImageView? = null
    private var textView: TextView? = null

    /** Smallest dimension used to drive fractional geometry values. */
    protected var controlSmallestSide = 0f
        private set

    protected var borderWidth = 0f
        private set

    /** Corner radius for the filled background region. */
    protected var backgroundCornerRadius = 0f
        private set

    /** Corner radius for the border stroke path. */
    protected var borderCornerRadius = 0f
        private set

    protected var controlCenterY = 0f
        private set
    protected var controlCenterX = 0f
        private set

    // ----- Background -----
    private var backgroundColour = Color.BLACK
    private var borderMode = BorderMode.FULL
    private var imageScaleMode = ImageScaleMode.FILL_CROP
    private var backgroundImage: Bitmap? = null

    // ----- Foreground image content -----
    private var imagePaddingFraction = 0.60F

    // ----- Foreground text content -----
    private var textPaddingX = 0.14F
    private var textPaddingY = 0.10F
    private var textSizeFraction = 0.12F

    // ----- Geometry -----
    private val backgroundBounds = RectF()
    private val borderBounds = RectF()

    // ----- Paints -----
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
    }

    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /** Paint for subclass drawing; initialised to an opaque solid black. */
    protected val insetPaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialise(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialise(context, attrs)
    }

    constructor(context: Context) : super(context) {
        initialise(context)
    }

    private fun applyColours() {
        backgroundPaint.color = backgroundColour
        borderPaint.color = borderColour
    }

    /** Sets image padding within the image view; [imagePaddingFraction] is the share of the
     *  smallest side of the control left to the image. */
    private fun applyImagePadding() {
        imageView?.let { view ->
            val opposingFraction = (controlSmallestSide - imagePaddingFraction * controlSmallestSide) * 0.5F
            val pad = opposingFraction.toInt()
            view.setPadding(pad, pad, pad, pad)
        }
    }

    /** Sets text inset and size within the text view. */
    private fun applyTextLayout() {
        textView?.let { view ->
            val px = (textPaddingX * controlSmallestSide).toInt()
            val py = (textPaddingY * controlSmallestSide).toInt()
            view.setPadding(px, py, px, py)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFraction * controlSmallestSide)
        }
    }

    /**
     * Returns `true` if the text view is attached and reports a non-blank text string.
     *
     * @return `true` if the control has non-blank text set via [setText]
     */
    protected fun hasText(): Boolean = !textView?.text.isNullOrBlank()

    /**
     * Called by [setText], [setTextDimensions] and [onSizeChanged].
     *
     * This callback signifies that content changes in [textView] may have been made.
     *
     * Subclasses should implement this to layout their subviews.
     *
     * An implementation should call [invalidate] if other changes should trigger a canvas draw
     * pass.
     */
    protected open fun onContentLayout() {}

    /**
     * Called by [onSizeChanged], after [controlSmallestSide] and [borderWidth] have been
     * resolved.
     *
     * Subclasses may override to recalculate dimension-dependent state, e.g., stroke widths
     * that scale with [controlSmallestSide].
     *
     * @param width the new width
     * @param height new height
     */
    protected open fun onSizeResolved(width: Int, height: Int) {}

    /**
     * Rebuilds the background shader from [newBackgroundImage] according to [imageScaleMode].
     *
     * - [ImageScaleMode.FILL_CROP]: centre-crops the image to the control size.
     * - [ImageScaleMode.FIT_INSIDE]: letterboxes the whole image inside the control size.
     *
     * @param newBackgroundImage the image to install, or `null` to clear the shader, using plain
     *   [backgroundColour]
     */
    private fun updateBackgroundShader(newBackgroundImage: Bitmap?) {
        // Before the first layout the width and height are 0, so no shader is built and the
        // background colour is drawn. onSizeChanged rebuilds the shader through updateGeometry
        // once the size is known.
        backgroundPaint.shader = if (newBackgroundImage != null && width > 0 && height > 0) {
            val backgroundImage =  when (imageScaleMode) {
                ImageScaleMode.FILL_CROP -> newBackgroundImage.cropCenter(
                    outputWidth = width,
                    outputHeight = height,
                )
                ImageScaleMode.FIT_INSIDE -> newBackgroundImage.letterboxCenter(
                    outputWidth = width,
                    outputHeight = height,
                )
            }

            // The scaled bitmap is exactly width × height and sits at the canvas origin. CLAMP
            // only matters if drawing reaches past it, where the edge pixels are repeated.
            BitmapShader(
                backgroundImage!!,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP,
            )
        } else {
            null
        }
    }

    /** Inflates the internal layout and caches [imageView] and [textView]. */
    private fun initialise(context: Context, attrs: AttributeSet? = null) {
        // A ViewGroup skips onDraw unless told otherwise
        setWillNotDraw(false)

        // Cache the two internal views after inflation
        val view = LayoutInflater.from(context).inflate(R.layout.control, this)
        // Both fields stay nullable, so every setter that uses them does nothing when a view is
        // absent.
        imageView = view.findViewById(R.id.imageView)
        textView = view.findViewById(R.id.textView)

        // Gives the paints their starting colours: the background is opaque black and the border
        // is 0, which is fully transparent ARGB.
        applyColours()
    }

    /**
     * This is final so the order below is fixed. Subclasses hook in through onSizeResolved and
     * onContentLayout instead.
     */
    final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        controlCenterX = 0.5F * w
        controlCenterY = 0.5F * h

        // For a 300 × 200 control this is 200. Every fraction used in this class and its
        // subclasses is taken from this value.
        controlSmallestSide = minOf(w, h).toFloat()

        // Resolve backgroundCornerRadius, borderWidth and border rectangles/corner radii
        updateGeometry()

        // Padding and text size are applied before the subclass hooks run, so onContentLayout sees
        // the final text metrics. onSizeResolved always runs before onContentLayout.
        applyImagePadding()
        applyTextLayout()
        onSizeResolved(w, h)
        onContentLayout()
    }

    /**
     * Recalculates the geometry values: [backgroundCornerRadius], [backgroundBounds],
     * [borderBounds], [borderCornerRadius], [borderWidth] and the border stroke width.
     *
     * Collectively, these values drive the layout and shaders used in [onDraw]
     *
     * Geometry depends on [controlSmallestSide] and the active [BorderMode].
     */
    private fun updateGeometry() {
        // Resolve backgroundCornerRadius
        backgroundCornerRadius = cornerRadius * controlSmallestSide

        // Resolve borderWidth
        borderWidth = borderFraction * controlSmallestSide

        // Resolve backgroundBounds, borderBounds, borderCornerRadius
        when (borderMode) {
            // The stroke is centred on its path. Insetting by half the width keeps the stroke's
            // outer edge at the control's edge: with a 10 px border, the path is at 5 px and the
            // stroke covers 0–10 px.
            BorderMode.FULL -> {
                // Background and border share bounds inset by half the border width, so the
                // whole stroke lies inside the control
                val borderInset = 0.5F * borderWidth
                backgroundBounds.left = borderInset
                backgroundBounds.top = borderInset
                backgroundBounds.right = width - borderInset
                backgroundBounds.bottom = height - borderInset

                borderBounds.left = borderInset
                borderBounds.top = borderInset
                borderBounds.right = width - borderInset
                borderBounds.bottom = height - borderInset

                borderCornerRadius = backgroundCornerRadius
            }

            // The border path sits a full border width in from the edge. With a 10 px border, the
            // stroke covers 5–15 px, so a strip of background shows outside it.
            BorderMode.INSET -> {
                // Background is full size; border is inset by the border width
                backgroundBounds.left = 0.0F
                backgroundBounds.top = 0.0F
                backgroundBounds.right = width.toFloat()
                backgroundBounds.bottom = height.toFloat()

                borderBounds.left = borderWidth
                borderBounds.top = borderWidth
                borderBounds.right = width - borderWidth
                borderBounds.bottom = height - borderWidth

                // Scale as a ratio, applying this to the background radius.
                borderCornerRadius = backgroundCornerRadius *
                        borderBounds.width() / backgroundBounds.width()
            }
        }

        // Border stroke width
        borderPaint.strokeWidth = borderWidth

        // Rebuild the background shader
        updateBackgroundShader(backgroundImage)
    }

    /**
     * The background is drawn first, so the border always lies on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        // Background
        canvas.drawRoundRect(
            backgroundBounds,
            backgroundCornerRadius,
            backgroundCornerRadius,
            backgroundPaint,
        )

        // Border
        if (borderWidth > 0) {
            canvas.drawRoundRect(
                borderBounds,
                borderCornerRadius,
                borderCornerRadius,
                borderPaint,
            )
        }
    }


    /**
     * Sets the solid (default) background fill colour.
     *
     * Calls [invalidate].
     *
     * @param colour a per-pixel ARGB colour value
     *
     * @see [setBackgroundImage]
     */
    fun setBackgroundColour(@ColorInt colour: Int) {
        backgroundColour = colour
        // While a background image shader is installed, only the alpha of this colour affects the
        // drawn background.
        applyColours()
        invalidate()
    }

    /**
     * Installs [backgroundImage] as the background-image shader, or clears it to a solid
     * colour, and calls [invalidate].
     *
     * The image is kept and scaled to the control according to [imageScaleMode].
     *
     * @param backgroundImage image to install, or `null` to fall back to [backgroundColour]
     * @param imageScaleMode optional scaling to install
     *
     * @see [setBackgroundImageScaleMode]
     * @see [setBackgroundColour]
     */
    fun setBackgroundImage(
        backgroundImage: Bitmap?,
        imageScaleMode: ImageScaleMode = this.imageScaleMode,
    ) {
        // The image is kept so that later size, mode or geometry changes can rebuild the shader
        // from it. If this is called before layout, the shader stays null until onSizeChanged.
        this.backgroundImage = backgroundImage
        this.imageScaleMode = imageScaleMode
        updateBackgroundShader(backgroundImage)
        invalidate()
    }

    /**
     * Changes [imageScaleMode] and rebuilds the background from the current background image.
     *
     * Calls [invalidate].
     *
     * @param mode the new mode
     */
    fun setBackgroundImageScaleMode(mode: ImageScaleMode) {
        imageScaleMode = mode
        updateBackgroundShader(backgroundImage)
        invalidate()
    }

    /**
     * Updates border colour, relative width and/or border mode.
     *
     * The drawn width is calculated as a fraction of the control's smallest side, measured in
     * [onSizeChanged].
     *
     * Calls [invalidate].
     *
     * @param colour border colour, or `null` to keep the current colour
     * @param widthFraction border width as a fraction of the control's smallest side, or
     *      `null` to keep the current value
     * @param borderMode border mode to install, or `null` to keep the current mode
     *
     * @see [BorderMode]
     */
    open fun setBorderProperties(
        @ColorInt colour: Int? = null,
        widthFraction: Float? = null,
        borderMode: BorderMode? = null,
    )
    {
        // A colour change needs no geometry work, so it is applied on its own.
        if (colour != null) {
            borderColour = colour
            applyColours()
        }
        var changed = false
        if (widthFraction != null) {
            borderFraction = widthFraction
            changed = true
        }

        // Geometry depends on both width and mode
        if (borderMode != null) {
            this.borderMode = borderMode
            updateGeometry()
        } else if (changed) {
            updateGeometry()
        }

        // This invalidates even when every argument was null.
        invalidate()
    }

    /**
     * Sets the corner radius as a proportion of the control's smallest side.
     *
     * Triggers immediate recalculation of backgroundCornerRadius.
     * Calls [invalidate].
     *
     * @param newValue fraction of the control's smallest side to use as the corner radius
     */
    fun setCornerRadius(newValue: Float) {
        cornerRadius = newValue
        // This also rebuilds the background shader, re-scaling any background image.
        updateGeometry()
        invalidate()
    }

    /**
     * Sets the inner image by resource.
     *
     * @param resId identifier of the resource to install
     *
     * @see [setImage]
     */
    fun setImage(@DrawableRes resId: Int) {
        imageView?.setImageResource(resId)
    }

    /**
     * Sets the inner image by bitmap.
     *
     * @param imageBitmap the bitmap to install
     *
     * @see [setImage]
     */
    fun setImage(imageBitmap: Bitmap) {
        imageView?.setImageBitmap(imageBitmap)
    }

    /**
     * Sets the inner image by drawable.
     *
     * @param imageDrawable the drawable to install
     *
     * @see [setImage]
     */
    fun setImage(imageDrawable: Drawable) {
        imageView?.setImageDrawable(imageDrawable)
    }

    /**
     * Sets the foreground image tint.
     *
     * Pass `null` to remove any tint, restoring the drawable's own colours.
     *
     * @param colour a per-pixel ARGB colour, or `null` to remove the tint
     */
    fun setImageColour(@ColorInt colour: Int?) {
        val tint = imageView ?: return
        // ImageView.setColorFilter(int) uses SRC_ATOP, so the colour replaces the drawable's
        // colours while keeping its alpha.
        if (colour != null) tint.setColorFilter(colour)
        else tint.clearColorFilter()
    }

    /**
     * Sets the foreground image tint.
     *
     * Pass `null` to remove any tint, restoring the drawable's own colours.
     *
     * @param colourRes a colour resource, or `null` to remove the tint
     */
    fun setImageColourResource(@ColorRes colourRes: Int?) {
        if (colourRes != null) {
            // ContextCompat resolves the colour with the context's theme where the platform
            // supports it.
            val colour = ContextCompat.getColor(context, colourRes)
            setImageColour(colour)
        } else {
            setImageColour(null)
        }
    }

    /**
     * Rotates the foreground image in degrees.
     *
     * @param degrees rotation in degrees (positive = clockwise)
     */
    fun setImageRotation(degrees: Float) {
        imageView?.rotation = degrees
    }

    /**
     * Sets the colour of [insetPaint], used by subclasses for inset drawing.
     *
     * Calls [invalidate].
     *
     * @param colour a per-pixel ARGB colour value
     */
    fun setInsetColour(@ColorInt colour: Int) {
        insetPaint.color = colour
        invalidate()
    }

    /**
     * Sets the text displayed in the inset text view.
     *
     * Any layout changes are delegated to [onContentLayout].
     *
     * @param text the string to display, or `null` to clear it
     */
    fun setText(text: String?) {
        textView?.text = text
        // hasText() feeds subclass layout (Dial moves its centre), so the layout is redone after
        // every text change.
        onContentLayout()
    }

    /**
     * Sets the text colour of the inset text view.
     *
     * @param colour a per-pixel ARGB colour, or `null` to ignore
     */
    fun setTextColour(@ColorInt colour: Int?) {
        // Unlike setImageColour, null here leaves the current colour unchanged rather than
        // resetting it.
        colour?.let { textView?.setTextColor(it) }
    }

    /**
     * Sets inset text dimensions as fractions of the control's smallest side.
     *
     * Text size and padding are resolved relative to the smallest side of the control, so
     * that the text remains proportionate on all devices.
     *
     * Calls [onContentLayout] to invoke any subclass layout affected by the changed size(s).
     *
     * @param newPadX horizontal padding as a fraction of the control's smallest side
     * @param newPadY vertical padding as a fraction of the control's smallest side
     * @param newTextSize text size as a fraction of the control's smallest side
     */
    fun setTextDimensions(newPadX: Float, newPadY: Float, newTextSize: Float) {
        textPaddingX = newPadX
        textPaddingY = newPadY
        textSizeFraction = newTextSize
        // There is no invalidate here. The TextView redraws itself, and onContentLayout is
        // expected to invalidate if it changes anything drawn.
        applyTextLayout()
        onContentLayout()
    }
}

/*
 * Inflates a layout holding an image frame, an image view and a text view into itself. The image
 * and the text are each made visible only when their styled attribute is present. If an icon is
 * given, the view listens to layout changes on the frame and the image and keeps the text's right
 * padding at half the width gap between them. text, setImageDrawable and setImageResource need one
 * of the AttributeSet constructors, because only those run initViews and set the lateinit views.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

/**
 * A button showing an optional icon and an optional text.
 */
class ArcolisButton :
    FrameLayout,
    View.OnLayoutChangeListener {
    private lateinit var imageFrame: FrameLayout
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView
    /**
     * These hold the last widths seen by onLayoutChange, so a layout event from either view can
     * recompute the padding with the other view's last width; each is 0 until that view reports.
     */
    private var imageFrameWidth: Int = 0
    private var imageViewWidth: Int = 0

    var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context,
                                                                                         attributeSet,
                                                                                         defStyleAttr) {
        initViews(context, attributeSet, defStyleAttr)
    }

    private fun initViews(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.arcolis_button, this, true)
        // The !! makes a missing id in the layout fail here with a NullPointerException.
        imageFrame = view.findViewById(R.id.image_frame)!!
        imageView = view.findViewById(R.id.image_view)!!
        textView = view.findViewById(R.id.text_view)!!

        val typedArray = context.obtainStyledAttributes(attributeSet,
                                                        R.styleable.ArcolisButton)
        // Indexes 0, 1 and 2 are positions in R.styleable.ArcolisButton and must follow
        // that array's order.
        val imageSrc = typedArray.getDrawable(0)
        // Without an icon attribute no listeners are added, so the text padding stays as the
        // layout defines it.
        imageSrc?.let {
            imageFrame.visibility = View.VISIBLE
            setImageDrawable(imageSrc)
            imageView.addOnLayoutChangeListener(this)
            imageFrame.addOnLayoutChangeListener(this)
            // The tint comes from index 1 and falls back to tool_item_dark_grey when that
            // attribute is absent.
            imageView.setColorFilter(
                typedArray.getColor(1,
                                    ContextCompat.getColor(context,
                                                           R.color.tool_item_dark_grey)))
        }

        val text = typedArray.getText(2)
        text?.let {
            textView.visibility = View.VISIBLE
            textView.text = text
            // The text colour always comes from button_text_colour, whatever the attributes say.
            textView.setTextColor(
                ContextCompat.getColor(context, R.color.button_text_colour))
        }

        // Recycle only after the last read; the typed array must not be used after this.
        typedArray.recycle()

        setBackgroundResource(R.drawable.background_image_button_background_unhighlighted)
    }

    override fun onLayoutChange(view: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int) {
        // For example, a frame 120 px wide and an image 48 px wide give a right padding of (120 -
        // 48) / 2 = 36. If only the frame has reported so far, the padding is briefly 120 / 2 =
        // 60.
        if (view == imageFrame) {
            imageFrameWidth = right - left
        } else if (view == imageView) {
            imageViewWidth = right - left
        }
        // This local shadows the right parameter and holds the padding. Integer division drops odd
        // pixels, so a gap of 73 gives 36.
        val right = (imageFrameWidth - imageViewWidth) / 2
        textView.setPadding(textView.paddingLeft, textView.paddingTop, right,
                            textView.paddingBottom)
    }


    fun setImageDrawable(drawable: Drawable) {
        imageView.setImageDrawable(drawable)
    }

    fun setImageResource(imageResource: Int) {
        // A null drawable is skipped and the current image stays.
        context.getDrawable(imageResource)?.let {
            setImageDrawable(it)
        }
    }
}

/*
 * Combines an effect's colour preview with its type icon by inflating `view_effect_icon` into
 * itself. Setters pass colours to the inner `EffectColoursPreview` and the icon resource to the
 * `ImageView`.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import colour.Colour
import effect.BaseEffect
import effect.ColourEffect
import effect.EffectType
import com.gartaro.arcolis.R

class EffectIconView : FrameLayout {
    companion object {}

    /**
     * Each constructor inflates the layout and binds the two child views. The `!!` makes
     * construction throw if the layout lacks either id.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_effect_icon, this, true).apply {
            colourPreview = findViewById(R.id.effect_colours_preview)!!
            iconImageView = findViewById(R.id.icon_image_view)!!
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_effect_icon, this, true).apply {
            colourPreview = findViewById(R.id.effect_colours_preview)!!
            iconImageView = findViewById(R.id.icon_image_view)!!
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_effect_icon, this, true).apply {
            colourPreview = findViewById(R.id.effect_colours_preview)!!
            iconImageView = findViewById(R.id.icon_image_view)!!
        }
    }

    private lateinit var colourPreview: EffectColoursPreview
    private lateinit var iconImageView: ImageView

    private fun setEffectType(type: EffectType) {
        iconImageView.setImageResource(type.iconRes)
    }

    /**
     * Shows a single colour from a resource; the preview duplicates it into a flat fill.
     */
    fun set(type: EffectType, @ColorRes colourRes: Int) {
        setColours(listOf(Colour(ContextCompat.getColor(context, colourRes))))
        setEffectType(type)
    }

    fun setColours(colours: Collection<Colour>) {
        colourPreview.setColours(colours.toTypedArray())
    }

    /**
     * Only a `ColourEffect` updates the colours; for other effects the previous colours stay on
     * screen.
     */
    fun setEffect(effect: BaseEffect) {
        (effect as? ColourEffect)?.let {
            setColours(colours = it.colours.map { colour -> Colour(colour) })
        }

        // Set the type regardless
        setEffectType(effect.type)
    }
}

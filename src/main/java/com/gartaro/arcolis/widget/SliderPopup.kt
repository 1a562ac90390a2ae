/*
 * Wraps a VerticalSlider in an anchored popup, sized by the slider mode's width and total-height
 * dimension resources. The slider is built up front and passed in as the ready-made content view,
 * which dismiss never clears. Every setter below therefore reaches the same slider by casting
 * contentView and forwarding the value or callback to it.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import app.calendar.ArgbEvaluator.AttributeEntry
import colour.Color2
import colour.Colour

/**
 * A null baseColour stays null; otherwise it is converted to a Colour for the slider.
 */
class SliderPopup(context: Context,
                  sliderMode: VerticalSlider.SliderMode = VerticalSlider.SliderMode.RGB,
                  colourSource: AttributeEntry? = null,
                  baseColour: Color2? = null,
                  pointerMode: VerticalSlider.PointerMode = VerticalSlider.PointerMode.NONE,
                  showDelete: Boolean = false,
                  showColourMix: Boolean = false)
    : AnchoredPopup(context,
    VerticalSlider(
        context,
        sliderMode,
        colourSource,
        baseColour?.let { Colour(it) },
        pointerMode,
        showDelete,
        showColourMix
    ),
    sliderMode.fullWidth,
    sliderMode.totalHeight
) {
    // The Color2 is wrapped in a Colour before it is set, and triggerCallbacks is forwarded
    // unchanged.
    fun setColour2(colour: Color2, triggerCallbacks: Boolean) {
        (contentView as VerticalSlider).setColour(Colour(colour), triggerCallbacks)
    }

    fun setOnAdvancedClickedCallback2(callback: (() -> Unit)?) {
        (contentView as VerticalSlider).onAdvancedClickedCallback = callback
    }

    fun setOnColourChangedCallback2(callback: ((Colour) -> Unit)?) {
        (contentView as VerticalSlider).onColourChangedCallback = callback
    }

    fun setOnDeleteClickedCallback2(callback: (() -> Unit)?) {
        (contentView as VerticalSlider).onDeleteClickedCallback = callback
    }

    fun setOnIntValueChangedCallback2(callback: ((Int) -> Unit)?) {
        (contentView as VerticalSlider).onIntValueChangedCallback = callback
    }

    fun setOnTouchOutsideCallback2(input: (() -> Unit)?) {
        (contentView as VerticalSlider).onTouchOutsideCallback = input
    }

    fun setSingleValues2(r: Int, g: Int, b: Int) {
        (contentView as VerticalSlider).setSingleValues(r, g, b)
    }
}

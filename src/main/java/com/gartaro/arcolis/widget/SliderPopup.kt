package com.gartaro.arcolis.widget

import android.content.Context
import colour.Color2
import palette.Palette

/**
 * The VerticalSlider is built in the constructor and sized from sliderMode, with no triangle
 * height.
 */
class SliderPopup(context: Context,
                  sliderMode: VerticalSlider.SliderMode = VerticalSlider.SliderMode.RGB,
                  colourSource: Palette.AttributeEntry? = null,
                  baseColour: Color2? = null,
                  pointerMode: VerticalSlider.PointerMode = VerticalSlider.PointerMode.NONE,
                  showDelete: Boolean = false,
                  showColourMix: Boolean = false)
    : AnchoredPopup(context,
    VerticalSlider(
        context,
        sliderMode,
        colourSource,
        baseColour,
        pointerMode,
        showDelete,
        showColourMix
    ),
    sliderMode.getFullWidth(),
    sliderMode.getTotalHeight()
) {
    /**
     * contentView is always a VerticalSlider and is never cleared on dismiss, because layoutResId
     * is 0. These setters therefore work before the first show and between shows.
     */
    fun setColour2(colour: Color2, triggerCallbacks: Boolean) {
        (contentView as VerticalSlider).setColour(colour, triggerCallbacks)
    }

    fun setOnAdvancedClickedCallback2(callback: (() -> Unit)?) {
        (contentView as VerticalSlider).setOnAdvancedClickedCallback(callback)
    }

    fun setOnColourChangedCallback2(callback: ((Color2) -> Unit)?) {
        (contentView as VerticalSlider).setOnColourChangedCallback(callback)
    }

    fun setOnDeleteClickedCallback2(callback: (() -> Unit)?) {
        (contentView as VerticalSlider).setOnDeleteClickedCallback(callback)
    }

    fun setOnIntValueChangedCallback2(callback: ((Int) -> Unit)?) {
        (contentView as VerticalSlider).setOnIntValueChangedCallback(callback)
    }

    fun setOnTouchOutsideCallback2(input: (() -> Unit)?) {
        (contentView as VerticalSlider).setOnTouchOutsideCallback(input)
    }

    fun setSingleValues2(r: Int, g: Int, b: Int) {
        (contentView as VerticalSlider).setSingleValues(r, g, b)
    }
}

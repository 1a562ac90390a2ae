package ui

/**
 * A view that sets an integer value, shown as a percentage or as the value itself
 * (HorizontalSlider, ParameterPicker), with callbacks while it moves and as it opens and closes.
 */
interface ValueSlider {
    /** The largest raw value. */
    var maxValue: Int

    /** If true the value is shown and reported as a percentage, otherwise as the raw value. */
    var isPercentage: Boolean

    /** The value as a percentage. */
    val progressPercent: Int

    /** The raw value. */
    var progressValue: Int

    /** Called with the new value while the slider moves. */
    var onMoveFunction: ((Int) -> Unit)?

    /** Called when the slider opens. */
    var onSliderOpeningFunction: (() -> Unit)?

    /** Called when the slider closes. */
    var onSliderClosingFunction: (() -> Unit)?

    /** Sets the value: a percentage if [isPercentage], otherwise the raw value. */
    fun setValue(value: Int)
}

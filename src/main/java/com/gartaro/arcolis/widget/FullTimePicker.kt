/*
 * Combines four TimeFieldPicker fields (hours, minutes, seconds, centiseconds) into one time value
 * held as a Long, and reports it through callbacks the caller supplies. initViews inflates one of
 * two layouts and wires each field's callbacks: opening one field's slider closes the others, and
 * a requested value is checked by passing the whole candidate time to onNewTimeRequestedFunction.
 * After a value changes, an adjustFor method rebuilds the time, moves lower fields when the result
 * leaves minTime..maxTime, and calls onTimeChangedFunction. setValues sets the range and each
 * field's bounds, and onTouchEvent opens a field chosen by where the tap lands across the width.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.calendar.TimeFormatter
import com.gartaro.arcolis.R

///////////////////////////////////////////////////////////////////////////////////////////////////

@Suppress("unused")
class FullTimePicker : FrameLayout {

    /**
     * Shows the label from the styled attributes; when that attribute is absent, setLabel hides
     * this view with GONE.
     */
    private lateinit var labelTextView: TextView

    /**
     * Assigned once in initViews with !!, so inflation fails if the layout lacks any of these ids.
     * In special mode the seconds and centiseconds pickers still exist and keep their callbacks;
     * only their containers are hidden.
     */
    private lateinit var hoursTimePicker: TimeFieldPicker
    private lateinit var minutesTimePicker: TimeFieldPicker
    private lateinit var secondsTimePicker: TimeFieldPicker
    private lateinit var centisecondsTimePicker: TimeFieldPicker

    /**
     * Looked up without !!, so a layout may leave these out; setUnitsVisible uses safe calls and
     * skips any that are missing.
     */
    private var hoursLayout: View? = null
    private var minutesLayout: View? = null
    private var secondsLayout: View? = null
    private var centisecondsLayout: View? = null
    private var secondsDivider: View? = null
    private var centisecondsDivider: View? = null

    /**
     * Inclusive range, in the same units as the Long that TimeFormatter.getTimeComponents returns.
     * It stays at 0..1 until setValues runs, so an earlier setTime call clamps any input to 0 or
     * 1.
     */
    private var minTime = 0L
    private var maxTime = 1L

    /**
     * All four are optional. Opening and closing are forwarded from whichever field's slider
     * moves. The request callback can veto a candidate time, and a null request callback counts as
     * allowing it. The changed callback receives the combined time after each field change.
     */
    var onSliderOpeningFunction: (() -> Unit)?  = null
    var onSliderClosingFunction : (() -> Unit)? = null
    var onNewTimeRequestedFunction : ((Long) -> Boolean)? = null
    var onTimeChangedFunction   : ((Long) -> Unit)? = null

    /**
     * When true, the two-field layout is used, hours and minutes get the larger digit size,
     * adjustForHours and adjustForMinutes report the time without clamping, and onTouchEvent
     * splits the width in halves.
     */
    private var special = false

    ///////////////////////////////////////////////////////////////////////////////////////////////

    constructor(context: Context) : super(context) {
        // Each constructor forwards its arguments to initViews, so the styled attributes are
        // resolved with the same style defaults the FrameLayout received.
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews(context, attrs, defStyleAttr,defStyleRes)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private fun initViews(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        // special must be read here, before the layout is chosen, because it decides which layout
        // is inflated. All reads finish before recycle, since a TypedArray must not be used after
        // it has been recycled.
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FULL_TIME_PICKER_ATTRS, defStyleAttr, defStyleRes)

        val label           = ta.getString(2)
        val topOfScreen     = ta.getBoolean(0, false)
        special             = ta.getBoolean(1, false)

        ta.recycle()

        val layout = if (special) {
            R.layout.view_full_time_picker_special
        } else {
            R.layout.view_full_time_picker
        }

        // With attachToRoot true, the inflated views are added under this FrameLayout and root is
        // this view, so the findViewById calls below search its children.
        val root = LayoutInflater.from(context).inflate(layout, this, true)

        labelTextView = root.findViewById(R.id.label_text_view)!!

        hoursTimePicker = root.findViewById(R.id.hours_time_picker)!!
        // The outer opening callback runs first, then the other three sliders close. This field
        // gets null because it is already opening itself and must be left as it is.
        hoursTimePicker.setOnSliderOpeningFunction   { onSliderOpeningFunction?.invoke(); setSlidersOpen(hoursOpen = null, minutesOpen = false, secondsOpen = false, centisecondsOpen = false) }
        hoursTimePicker.setOnSliderClosingFunction   { onSliderClosingFunction?.invoke() }
        // The candidate time uses the new value for this field and the current value of the other
        // three, so the veto always judges a complete time.
        hoursTimePicker.setOnNewValueRequestedFunction { newValue -> isTimeAllowed(newValue, minutesTimePicker.currentValue, secondsTimePicker.currentValue, centisecondsTimePicker.currentValue) }
        // Reads currentValue instead of taking a lambda argument. The adjust method may then move
        // the lower fields before it reports the time.
        hoursTimePicker.setOnValueChangedFunction    { adjustForHours(hoursTimePicker.currentValue) }

        minutesTimePicker = root.findViewById(R.id.minutes_time_picker)!!
        minutesTimePicker.setOnSliderOpeningFunction   { onSliderOpeningFunction?.invoke(); setSlidersOpen(hoursOpen = false, minutesOpen = null, secondsOpen = false, centisecondsOpen = false) }
        minutesTimePicker.setOnSliderClosingFunction   { onSliderClosingFunction?.invoke() }
        minutesTimePicker.setOnNewValueRequestedFunction { newValue -> isTimeAllowed(hoursTimePicker.currentValue, newValue, secondsTimePicker.currentValue, centisecondsTimePicker.currentValue) }
        minutesTimePicker.setOnValueChangedFunction    { adjustForMinutes(minutesTimePicker.currentValue) }

        secondsTimePicker = root.findViewById(R.id.seconds_time_picker)!!
        secondsTimePicker.setOnSliderOpeningFunction   { onSliderOpeningFunction?.invoke(); setSlidersOpen(hoursOpen = false, minutesOpen = false, secondsOpen = null, centisecondsOpen = false) }
        secondsTimePicker.setOnSliderClosingFunction   { onSliderClosingFunction?.invoke() }
        secondsTimePicker.setOnNewValueRequestedFunction { newValue -> isTimeAllowed(hoursTimePicker.currentValue, minutesTimePicker.currentValue, newValue, centisecondsTimePicker.currentValue) }
        secondsTimePicker.setOnValueChangedFunction    { adjustForSeconds(secondsTimePicker.currentValue) }

        centisecondsTimePicker = root.findViewById(R.id.centiseconds_time_picker)!!
        centisecondsTimePicker.setOnSliderOpeningFunction   { onSliderOpeningFunction?.invoke(); setSlidersOpen(hoursOpen = false, minutesOpen = false, secondsOpen = false, centisecondsOpen = null) }
        centisecondsTimePicker.setOnSliderClosingFunction   { onSliderClosingFunction?.invoke() }
        centisecondsTimePicker.setOnNewValueRequestedFunction { newValue -> isTimeAllowed(hoursTimePicker.currentValue, minutesTimePicker.currentValue, secondsTimePicker.currentValue, newValue) }
        centisecondsTimePicker.setOnValueChangedFunction    { adjustForCentiseconds(centisecondsTimePicker.currentValue) }

        hoursLayout         = root.findViewById(R.id.layout_hours)
        minutesLayout       = root.findViewById(R.id.layout_minutes)
        secondsLayout       = root.findViewById(R.id.layout_seconds)
        centisecondsLayout  = root.findViewById(R.id.layout_centiseconds)

        secondsDivider      = root.findViewById(R.id.divider_seconds)
        centisecondsDivider = root.findViewById(R.id.divider_centiseconds)

        setLabel(label)
        // Hours and minutes always get the top-of-screen flag. Seconds and centiseconds get it
        // only outside special mode, where they are visible.
        hoursTimePicker.setTopOfScreen(topOfScreen)
        minutesTimePicker.setTopOfScreen(topOfScreen)

        if (special) {
            val textSize = resources.getDimension(R.dimen.time_picker_field_digit_text_size_special)
            hoursTimePicker.setTextSize(textSize)
            minutesTimePicker.setTextSize(textSize)

            // Only hours and minutes are shown, which matches the two-way split in onTouchEvent.
            setUnitsVisible(true, true, false, false)
        } else {
            setUnitsVisible(true, true, true, true)

            secondsTimePicker.setTopOfScreen(topOfScreen)
            centisecondsTimePicker.setTopOfScreen(topOfScreen)
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private fun adjustForCentiseconds(centisecondsValue: Int) {
        // Builds the time from the new centiseconds value and the other fields' current values.
        val timeMillis = toTimeMillis(
            hours = hoursTimePicker.currentValue,
            minutes = minutesTimePicker.currentValue,
            seconds = secondsTimePicker.currentValue,
            centiseconds = centisecondsValue
        )

        // The below-min branch carries upward rather than touching centiseconds. It tries seconds
        // first; when that increment returns false it tries minutes and resets seconds to its min,
        // and failing that hours, resetting minutes and seconds. Every step passes publish =
        // false, so the pickers do not fire their own change callbacks while the carry is in
        // progress.
        when {
            timeMillis < minTime -> {
                // Below min time
                if (!secondsTimePicker.increment(publish = false)) {
                    if (minutesTimePicker.increment(publish = false)) {
                        secondsTimePicker.setToMinValueWithoutPublishing()
                    } else {
                        if (hoursTimePicker.increment(publish = false)) {
                            minutesTimePicker.setToMinValueWithoutPublishing()
                            secondsTimePicker.setToMinValueWithoutPublishing()
                        }
                    }
                }

                // The time is rebuilt from the pickers, not taken from timeMillis, because the
                // carry above may have changed seconds, minutes or hours.
                notifyTimeChanged(
                    toTimeMillis(
                        hoursTimePicker.currentValue,
                        minutesTimePicker.currentValue,
                        secondsTimePicker.currentValue,
                        centisecondsTimePicker.currentValue
                    )
                )
            }
            // Mirror of the branch above. It tries to decrement seconds; if that fails, it
            // decrements minutes and sets seconds to its maximum; if that also fails, it
            // decrements hours and sets minutes and seconds to their maximum. Centiseconds itself
            // is never moved. If every decrement returns false, no field changes and the rebuilt
            // time is reported as it stands.
            timeMillis > maxTime -> {
                // Above max time
                if (!secondsTimePicker.decrement(publish = false)) {
                    if (minutesTimePicker.decrement(publish = false)) {
                        secondsTimePicker.setToMaxValueWithoutPublishing()
                    } else {
                        if (hoursTimePicker.decrement(publish = false)) {
                            minutesTimePicker.setToMaxValueWithoutPublishing()
                            secondsTimePicker.setToMaxValueWithoutPublishing()
                        }
                    }
                }
                notifyTimeChanged(
                    toTimeMillis(
                        hoursTimePicker.currentValue,
                        minutesTimePicker.currentValue,
                        secondsTimePicker.currentValue,
                        centisecondsTimePicker.currentValue
                    )
                )
            }
            else -> {
                // In range: the time already computed is reported unchanged.
                notifyTimeChanged(timeMillis)
            }
        }
    }

    /**
     * Outside special mode, an hour value that takes the time out of range moves the lower fields
     * to the edge nearest the range. Below min they go to their maximum, giving the largest time
     * for that hour; above max they go to their minimum. Example: with max 1 h 30 min, setting
     * hours to 1 while minutes is 45 is above max, so minutes, seconds and centiseconds drop to 0
     * and 1:00:00.00 is reported.
     */
    private fun adjustForHours(hoursValue: Int) {
        val timeMillis = toTimeMillis(
            hours = hoursValue,
            minutes = minutesTimePicker.currentValue,
            seconds = secondsTimePicker.currentValue,
            centiseconds =  centisecondsTimePicker.currentValue
        )

        // In special mode the new time is reported as computed, with no clamping, even when it is
        // out of range.
        if (!special) {
            if (timeMillis < minTime) {
                // Set minutes and seconds to max
                minutesTimePicker.setToMaxValueWithoutPublishing()
                secondsTimePicker.setToMaxValueWithoutPublishing()
                centisecondsTimePicker.setToMaxValueWithoutPublishing()
                notifyTimeChanged(
                    toTimeMillis(
                        hoursTimePicker.currentValue,
                        minutesTimePicker.currentValue,
                        secondsTimePicker.currentValue,
                        centisecondsTimePicker.currentValue
                    )
                )
            } else if (timeMillis > maxTime) {
                // Set minutes and seconds to min
                minutesTimePicker.setToMinValueWithoutPublishing()
                secondsTimePicker.setToMinValueWithoutPublishing()
                centisecondsTimePicker.setToMinValueWithoutPublishing()
                notifyTimeChanged(
                    toTimeMillis(
                        hoursTimePicker.currentValue,
                        minutesTimePicker.currentValue,
                        secondsTimePicker.currentValue,
                        centisecondsTimePicker.currentValue
                    )
                )
            } else {
                // Within range
                notifyTimeChanged(timeMillis)
            }
        } else {
            notifyTimeChanged(timeMillis)
        }
    }

    /**
     * Same approach as adjustForHours, one level down. Only seconds and centiseconds are moved,
     * and hours is left alone.
     */
    private fun adjustForMinutes(minutesValue: Int) {
        val timeMillis = toTimeMillis(
            hours = hoursTimePicker.currentValue,
            minutes = minutesValue,
            seconds = secondsTimePicker.currentValue,
            centiseconds =  centisecondsTimePicker.currentValue
        )

        if (!special) {
            if (timeMillis < minTime) {
                // Set seconds to max
                secondsTimePicker.setToMaxValueWithoutPublishing()
                centisecondsTimePicker.setToMaxValueWithoutPublishing()
                notifyTimeChanged(
                    toTimeMillis(
                        hoursTimePicker.currentValue,
                        minutesTimePicker.currentValue,
                        secondsTimePicker.currentValue,
                        centisecondsTimePicker.currentValue
                    )
                )
            } else if (timeMillis > maxTime) {
                // Set seconds to min
                secondsTimePicker.setToMinValueWithoutPublishing()
                centisecondsTimePicker.setToMinValueWithoutPublishing()
                notifyTimeChanged(
                    toTimeMillis(
                        hoursTimePicker.currentValue,
                        minutesTimePicker.currentValue,
                        secondsTimePicker.currentValue,
                        centisecondsTimePicker.currentValue
                    )
                )
            } else {
                notifyTimeChanged(timeMillis)
            }
        } else {
            notifyTimeChanged(timeMillis)
        }
    }

    /**
     * Only centiseconds is moved, in both modes. Example: with min 10.50 s, setting seconds to 10
     * while centiseconds is 20 is below min, so centiseconds goes to its maximum of 99 and 10.99
     * is reported.
     */
    private fun adjustForSeconds(secondsValue: Int) {
        val timeMillis = toTimeMillis(
            hours = hoursTimePicker.currentValue,
            minutes = minutesTimePicker.currentValue,
            seconds = secondsValue,
            centiseconds =  centisecondsTimePicker.currentValue
        )

        when {
            timeMillis < minTime -> {
                // Below min time
                centisecondsTimePicker.setToMaxValueWithoutPublishing()
                notifyTimeChanged(
                    toTimeMillis(
                        hours = hoursTimePicker.currentValue,
                        minutes = minutesTimePicker.currentValue,
                        seconds = secondsTimePicker.currentValue,
                        centiseconds = centisecondsTimePicker.currentValue
                    )
                )
            }
            timeMillis > maxTime -> {
                // Above max time
                centisecondsTimePicker.setToMinValueWithoutPublishing()
                notifyTimeChanged(
                    toTimeMillis(
                        hoursTimePicker.currentValue,
                        minutesTimePicker.currentValue,
                        secondsTimePicker.currentValue,
                        centisecondsTimePicker.currentValue
                    )
                )
            }
            else -> {
                notifyTimeChanged(timeMillis)
            }
        }
    }

    /**
     * Used by the adjust methods. isTimeAllowed makes the same TimeFormatter call directly, so
     * both paths combine the fields the same way.
     */
    private fun toTimeMillis(hours: Int, minutes: Int, seconds: Int, centiseconds: Int): Long {
        return TimeFormatter.getTimeComponents(hours, minutes, seconds, centiseconds)
    }

    /**
     * Asks the listener whether the given time may be set; allowed when no listener is set.
     */
    private fun isTimeAllowed(
        hours: Int = hoursTimePicker.currentValue,
        minutes: Int = minutesTimePicker.currentValue,
        seconds: Int = secondsTimePicker.currentValue,
        centiseconds: Int = centisecondsTimePicker.currentValue): Boolean {
        // The default arguments let a caller replace just one field. The callbacks in initViews
        // pass all four values explicitly.
        val timeMillis = TimeFormatter.getTimeComponents(hours, minutes, seconds, centiseconds)

        // With no listener set, every requested value is allowed.
        return onNewTimeRequestedFunction?.invoke(timeMillis) ?: true
    }

    private fun notifyTimeChanged(timeMillis: Long) {
        onTimeChangedFunction?.invoke(timeMillis)
    }

    /**
     * The seconds and centiseconds dividers follow their own units' flags. invalidate asks for a
     * redraw after the visibility changes.
     */
    private fun setUnitsVisible(showHours: Boolean, showMinutes: Boolean, showSeconds: Boolean, showCentiseconds: Boolean) {
        hoursLayout?.visibility         = if (showHours) View.VISIBLE else View.GONE
        minutesLayout?.visibility       = if (showMinutes) View.VISIBLE else View.GONE
        secondsLayout?.visibility       = if (showSeconds) View.VISIBLE else View.GONE
        centisecondsLayout?.visibility  = if (showCentiseconds) View.VISIBLE else View.GONE

        secondsDivider?.visibility      = if (showSeconds) View.VISIBLE else View.GONE
        centisecondsDivider?.visibility = if (showCentiseconds) View.VISIBLE else View.GONE

        invalidate()
    }

    /**
     * GONE rather than INVISIBLE, so a missing label takes no space in the layout.
     */
    private fun setLabel(label: String?) {
        if (label != null) {
            labelTextView.text = label
        } else {
            labelTextView.visibility = View.GONE
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Closes all open sliders in the picker.
     */
    fun closeSliders() {
        // Passes false for all four fields, unlike the field-opening callbacks, which pass null
        // for the field being opened.
        setSlidersOpen(false, false, false, false)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Finds the tapped unit and toggles its slider.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_UP is acted on, and a null event matches no branch. Returning true for every
        // event, including ACTION_DOWN, is what lets this view receive the later ACTION_UP.
        when(event?.actionMasked) {
            MotionEvent.ACTION_UP -> {
                val x = event.x

                if (!special) {
                    when {
                        // width is an Int, so width/4 uses integer division before the comparison
                        // with the Float x. Example: with width 400, x below 100 selects hours,
                        // below 200 minutes, below 300 seconds, and anything else centiseconds.
                        x < width/4 -> {
                            // User tapped the hours picker
                            hoursTimePicker.toggleOpen()
                        }
                        x < width/2 -> {
                            // User tapped the minutes picker
                            minutesTimePicker.toggleOpen()
                        }
                        x < width*3/4 -> {
                            // User tapped the seconds picker
                            secondsTimePicker.toggleOpen()
                        }
                        else -> {
                            // User tapped the centiseconds picker
                            centisecondsTimePicker.toggleOpen()
                        }
                    }
                } else {
                    // Special mode shows only two fields, so the width is split in half: x below
                    // width/2 selects hours and the rest selects minutes.
                    when {
                        x < width/2 -> {
                            // User tapped the hours picker
                            hoursTimePicker.toggleOpen()
                        }
                        else -> {
                            // User tapped the minutes picker
                            minutesTimePicker.toggleOpen()
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Sets whether the sliders are open or not.
     *
     * @param hoursOpen     Should the hours slider be open? Leave null to not change.
     * @param minutesOpen   Should the minutes slider be open? Leave null to not change.
     * @param secondsOpen   Should the seconds slider be open? Leave null to not change.
     * @param centisecondsOpen Should the centiseconds slider be open? Leave null to not change.
     */
    fun setSlidersOpen(hoursOpen: Boolean? = null, minutesOpen: Boolean? = null, secondsOpen: Boolean? = null, centisecondsOpen: Boolean? = null) {
        // Each non-null flag is applied to its field, and a null leaves that slider unchanged.
        hoursOpen?.let { open -> hoursTimePicker.setOpen(open) }
        minutesOpen?.let { open -> minutesTimePicker.setOpen(open) }
        secondsOpen?.let { open -> secondsTimePicker.setOpen(open) }
        centisecondsOpen?.let { open -> centisecondsTimePicker.setOpen(open) }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    fun setTime(timeMillis: Long) {
        // coerceIn throws IllegalArgumentException if minTime is greater than maxTime, so the
        // range must be ordered. The hundredths component goes to the centiseconds picker.
        val timeComponents = TimeFormatter.toTimeComponents(timeMillis.coerceIn(minTime, maxTime))
        hoursTimePicker.setValue(timeComponents.hours, false)
        minutesTimePicker.setValue(timeComponents.minutes, false)
        secondsTimePicker.setValue(timeComponents.seconds, false)
        centisecondsTimePicker.setValue(timeComponents.hundredths, false)
    }

    /**
     * The range is stored before setTime so that the given time is clamped against the new min and
     * max. Lower bounds are always 0, and minTimeMillis does not affect them.
     */
    fun setValues(minTimeMillis: Long, maxTimeMillis: Long, timeMillis: Long) {
        minTime = minTimeMillis
        maxTime = maxTimeMillis

        setTime(timeMillis)

        // The largest unit that max reaches caps the top field with integer division. Example:
        // 5400000 gives hours 0..1, and 90000 gives hours 0..0 and minutes 0..1. When max is below
        // 10, no branch runs and every field keeps its earlier bounds.
        when {
            maxTimeMillis >= 3600000L -> {
                // There is at least an hour specified
                hoursTimePicker.setBounds(0, (maxTimeMillis / 3600000L).toInt())
                minutesTimePicker.setBounds(0, 59)
                secondsTimePicker.setBounds(0, 59)
                centisecondsTimePicker.setBounds(0, 99)
            }
            maxTimeMillis >= 60000L -> {
                // Only minutes left
                hoursTimePicker.setBounds(0, 0)
                minutesTimePicker.setBounds(0, (maxTimeMillis / 60000L).toInt())
                secondsTimePicker.setBounds(0, 59)
                centisecondsTimePicker.setBounds(0, 99)
            }
            maxTimeMillis >= 1000L -> {
                // Only seconds left
                hoursTimePicker.setBounds(0, 0)
                minutesTimePicker.setBounds(0, 0)
                secondsTimePicker.setBounds(0, (maxTimeMillis / 1000L).toInt())
                centisecondsTimePicker.setBounds(0, 99)
            }
            maxTimeMillis >= 10L -> {
                // Only centiseconds left
                hoursTimePicker.setBounds(0, 0)
                minutesTimePicker.setBounds(0, 0)
                secondsTimePicker.setBounds(0, 0)
                centisecondsTimePicker.setBounds(0, (maxTimeMillis / 10L).toInt())
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    companion object
}

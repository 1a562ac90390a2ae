/*
 * Shows two NumberPickers: the first lists Weekday or Month values by ordinal, and the second
 * lists the days of the chosen month. The second picker is hidden in month-only or weekday mode.
 * initView reads the two mode flags, then setDateType binds the pickers and sets their ranges.
 * Only after that are the value listeners attached, because they use both pickers. Turning the
 * first picker narrows the day range and reports through onFullDatePicked.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.gartaro.arcolis.R
import schedule.CalendarTrigger.Month
import schedule.CalendarTrigger.Weekday

/**
 * A date picker that takes either a month and a day of the month, a month only, or a weekday.
 */
class ArcolisDatePicker : LinearLayout {
    private lateinit var numberPicker1: NumberPicker
    private lateinit var numberPicker2: NumberPicker

    var monthOnly = false

    var weekDay = false

    /**
     * The first argument is the first picker's ordinal. The second is the day, or null in
     * month-only or weekday mode when the first picker changes.
     */
    var onFullDatePicked: ((Int?, Int?) -> Unit)? = null

    private fun onPrimaryValueChanged(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // NumberPicker clamps its value when maxValue drops below it, so the value read on the
        // next line is already in range. For example, day 31 becomes 30 when newVal is
        // Month.APRIL.ordinal.
        numberPicker2.maxValue = daysInMonth(newVal)
        val result = if (monthOnly || weekDay) null else numberPicker2.value
        onFullDatePicked?.invoke(newVal, result)
    }

    private fun onSecondaryValueChanged(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        onFullDatePicked?.invoke(numberPicker1.value, newVal)
    }

    private fun setupValueListeners() {
        numberPicker1.setOnValueChangedListener(this::onPrimaryValueChanged)
        numberPicker2.setOnValueChangedListener(this::onSecondaryValueChanged)
    }

    /**
     * Returning true marks the long press as consumed, so no further long-click handling runs.
     */
    private fun onPrimaryLongClick(view: View?): Boolean {
        return true
    }

    private fun onSecondaryLongClick(view: View?): Boolean {
        return true
    }

    /**
     * Returns the days in a specific month, defaulting to 31 days for any other [month] value.
     */
    private fun daysInMonth(month: Int): Int {
        return when (month) {
            // No year is known here, so February always allows day 29.
            Month.FEBRUARY.ordinal -> 29
            Month.APRIL.ordinal, Month.JUNE.ordinal, Month.SEPTEMBER.ordinal, Month.NOVEMBER.ordinal -> 30
            else -> 31
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context, attributeSet, 0)
    }

    constructor(context: Context,
                attributeSet: AttributeSet,
                defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initView(context, attributeSet, defStyleAttr)
    }

    private fun initView(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.arcolis_date_picker, this, true)
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.ArcolisDatePicker)
        // Indexes 0 and 1 are positions in R.styleable.ArcolisDatePicker. setDateType
        // needs both flags read before it runs.
        monthOnly = a.getBoolean(0, false)
        weekDay = a.getBoolean(1, false)
        a.recycle()
        // setDateType gets the flags just read and stores them again before building the pickers.
        setDateType(monthOnly, weekDay)
        setupValueListeners()
    }

    /**
     * This is the ordinal of the selected Month or Weekday.
     */
    val textValue: Int
        get() = numberPicker1.value

    /**
     * Returns null whenever the day picker is hidden.
     */
    val numberValue: Int?
        get() {
            return if (!monthOnly && !weekDay)
                numberPicker2.value
            else null
        }


    /**
     * Assigning value does not call the change listeners. So onFullDatePicked is not invoked, the
     * day range is not refitted to the new month, and NumberPicker clamps a secondaryValue outside
     * the current range. A null argument leaves that picker unchanged.
     */
    fun setDate(primaryValue: Int?, secondaryValue: Int?) {
        primaryValue?.let {
            numberPicker1.value = primaryValue
        }

        secondaryValue?.let {
            numberPicker2.value = secondaryValue
        }

    }

    fun setDateType(monthOnly: Boolean, weekDay: Boolean) {
        this.monthOnly = monthOnly
        this.weekDay = weekDay

        numberPicker1 = findViewById<NumberPicker>(R.id.number_picker_1)!!.apply {
            val values = if (weekDay) Weekday.values() else Month.values()
            // The old labels are cleared before the range changes, so moving from a shorter label
            // array to a longer range does not index the old array past its end.
            displayedValues = null
            minValue = 0
            // The range runs from 0 to the last index, so picker values equal enum ordinals.
            maxValue = values.size - 1
            setOnLongClickListener(this@ArcolisDatePicker::onPrimaryLongClick)
            // Labels are set after the range, so their count matches maxValue - minValue + 1.
            displayedValues = values.map { it.toString() }.toTypedArray()
        }

        numberPicker2 = findViewById<NumberPicker>(R.id.number_picker_2)!!.apply {
            minValue = 1
            // The day range follows whatever month ordinal the first picker holds right now.
            maxValue = daysInMonth(numberPicker1.value)
            setOnLongClickListener(this@ArcolisDatePicker::onSecondaryLongClick)
        }

        numberPicker2.visibility = if (monthOnly || weekDay) {
            View.GONE
        } else View.VISIBLE


    }
}

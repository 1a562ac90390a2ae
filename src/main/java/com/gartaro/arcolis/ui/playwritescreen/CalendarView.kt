/*
 * Draws a three-row date picker on horizontal lines: the months of a year, the days of the chosen
 * month and the hours of a day. Drags and taps on those lines become requests to a CalendarScreen
 * presenter. State comes in through setDateTime and setTriggers, and each of them stores its
 * values and invalidates. onSizeChanged fixes line positions and spacing; onDraw lays out labels,
 * focus rings and trigger dots and records where each ring sits, and onTouchEvent hit-tests
 * against those recorded positions, so a layout and a first draw must happen before a touch can
 * grab a ring. A selection change is only reported to the presenter; the drawn state moves when
 * setDateTime is called.
 */
package com.gartaro.arcolis.ui.playwritescreen

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.SystemClock
import android.util.AttributeSet
import android.util.LongSparseArray
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.calendar.MathUtils
import app.calendar.TimeFormatter
import app.calendar2.CalendarScreen
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AlertDisplay
import java.util.Calendar

/**
 * Also implements AlertDisplay, but every alert method below has an empty body, so alerts sent to
 * this view show nothing.
 */
class CalendarView : View, AlertDisplay {

    // -----------------------------------------------
    // <editor-fold desc="Constructors">

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Every constructor loads paints and dimensions from resources; with a null context they
        // keep their defaults and all sizes stay 0.
        initPaints(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaints(context)
    }

    constructor(context: Context?) : super(context) {
        initPaints(context)
    }

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Settings">

    private var monthLineY: Float = 0f
    /**
     * These Y values and the origin and spacing fields below are set only in onSizeChanged; until
     * then all of them are 0.
     */
    private var dayLineY: Float = 0f
    private var timeLineY: Float = 0f
    private var minorLineLength: Float = 0f
    private var featuresUnhighlightedColor = 0
    private var featuresHighlightedColor = 0
    private var minorTextOffset: Float = 0f
    private var majorTextOffset: Float = 0f

    private var monthOriginX: Float = 0f
    private var monthSpacing: Float = 0f
    private var dayOriginX: Float = 0f
    private var daySpacing: Float = 0f
    private var timeOriginX: Float = 0f
    private var timeSpacing: Float = 0f

    private val mainLinePaint = Paint()
    private val minorLinePaint = Paint()
    private val majorTextPaint = Paint()
    private val minorTextPaint = Paint()

    private val focusBackgroundPaint = Paint()
    private val focusForegroundPaint = Paint()
    private var focusInnerRadius: Float = 0f
    private var focusOuterRadius: Float = 0f
    private var focusTouchDistance: Float = 0f
    /**
     * Centre X of the current month, day and time focus rings, written during onDraw and read on
     * ACTION_DOWN to decide which ring a touch grabbed.
     */
    private var monthTriggerX: Float = 0f
    private var dayTriggerX: Float = 0f
    private var timeTriggerX: Float = 0f
    private val triggerPaint = Paint()
    private var triggerRadius: Float = 0f
    /**
     * Month and day triggers are keyed by 1-based number, time triggers by milliseconds into the
     * day. onDraw only checks whether a month or day key holds a non-null value, and never reads
     * the values themselves.
     */
    private var monthTriggers: SparseArray<*> = SparseArray<Any>()
    private var dayTriggers: SparseArray<*> = SparseArray<Any>()
    private var timeTriggers: LongSparseArray<*> = LongSparseArray<Any>()

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Properties: State">

    private var year: Int = DEFAULT_YEAR
    private var month: Int = DEFAULT_MONTH
    private var day: Int = DEFAULT_DAY
    /**
     * Refreshed in onDraw from the calendar. setDayForX clamps to it, so before the first draw a
     * drag can only produce day 1.
     */
    private var daysInMonth: Int = 1
    /**
     * Milliseconds since the start of the selected day; onDraw maps it onto the hour line.
     */
    private var timeMillis: Long = 0

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Properties: Traits and Delegates">

    var presenter: CalendarScreen? = null

    /**
     * elapsedRealtime of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a longer
     * press.
     */
    private var lastTouchTime: Long = 0
    /**
     * Which ring is being dragged. It is set on ACTION_DOWN, used by ACTION_MOVE and reset to IDLE
     * for any other action.
     */
    private var dragState: DragState = DragState.IDLE

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Nested">

    enum class DragState {
        IDLE,
        MONTH_MOVING,
        DAY_MOVING,
        TIME_MOVING,
        ;
    }

    companion object {
        const val DEFAULT_YEAR = 2018
        const val DEFAULT_MONTH = 1
        const val DEFAULT_DAY = 1

        /**
         * A touch released within this many milliseconds of going down is handled as a tap.
         */
        private const val CLICK_TIME_MILLIS = 200L

        private const val MILLIS_IN_HOUR = 60 * 60 * 1000L
        private const val MILLIS_IN_DAY = 24 * MILLIS_IN_HOUR
    }

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Public functions">

    fun setDateTime(year: Int, month: Int, day: Int, timeMillis: Long) {

        // Month is 1-based here, matching setMonthForX and the TimeFormatter.toCalendarMonth
        // conversion in onDraw. Values are stored as given; a day beyond the month's length is
        // pulled back during the next draw.
        this.year = year
        this.month = month
        this.day = day
        this.timeMillis = timeMillis

        invalidate()
    }

    fun setTriggers(
        monthTriggerSparseArray: SparseArray<*>,
        dayTriggerSparseArray: SparseArray<*>,
        timeTriggerSparseArray: LongSparseArray<*>
    ) {

        // The passed arrays are kept by reference, so later changes the caller makes to them show
        // up on the next redraw.
        monthTriggers = monthTriggerSparseArray
        dayTriggers = dayTriggerSparseArray
        timeTriggers = timeTriggerSparseArray

        invalidate()
    }

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Private functions">

    private fun drawFocusRing(canvas: Canvas, x: Float, y: Float) {
        // A filled background disc is drawn first, then the same radius is stroked in the
        // foreground colour, giving a ring over the line. The style is set to STROKE here because
        // initPaints never sets it for this paint.
        canvas.drawCircle(x, y, focusOuterRadius, focusBackgroundPaint)
        focusForegroundPaint.style = Paint.Style.STROKE
        canvas.drawCircle(x, y, focusOuterRadius, focusForegroundPaint)
    }

    private fun drawTrigger(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, triggerRadius, triggerPaint)
    }

    /**
     * Reads colours and pixel dimensions from resources. Both text paints share one typeface made
     * from the family name in font_family_strong, and trigger dots reuse the focus foreground
     * colour.
     */
    private fun initPaints(context: Context?) {

        if (context != null) {
            val res = context.resources

            mainLinePaint.color =
                ContextCompat.getColor(context, R.color.play_write_calendar_main_lines)
            mainLinePaint.style = Paint.Style.FILL
            mainLinePaint.strokeWidth =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_main_line_width)
                    .toFloat()
            mainLinePaint.isAntiAlias = true

            minorLineLength =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_minor_line_length)
                    .toFloat()

            minorLinePaint.color =
                ContextCompat.getColor(context, R.color.play_write_calendar_minor_lines)
            minorLinePaint.style = Paint.Style.FILL
            minorLinePaint.strokeWidth =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_minor_line_width)
                    .toFloat()
            minorLinePaint.isAntiAlias = true

            featuresUnhighlightedColor =
                ContextCompat.getColor(context, R.color.play_write_calendar_features_unhighlighted)
            featuresHighlightedColor =
                ContextCompat.getColor(context, R.color.play_write_calendar_features_highlighted)

            minorTextOffset =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_minor_text_offset).toFloat()
            majorTextOffset =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_major_text_offset).toFloat()

            val armatureTextTypeface =
                Typeface.create(
                    res.getString(R.string.font_family_strong),
                    Typeface.NORMAL
                )

            majorTextPaint.style = Paint.Style.FILL
            majorTextPaint.textSize =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_major_text_size)
                    .toFloat()
            majorTextPaint.textAlign = Paint.Align.CENTER
            majorTextPaint.typeface = armatureTextTypeface
            majorTextPaint.isAntiAlias = true

            minorTextPaint.style = Paint.Style.FILL
            minorTextPaint.textSize =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_minor_text_size)
                    .toFloat()
            minorTextPaint.textAlign = Paint.Align.CENTER
            minorTextPaint.typeface = armatureTextTypeface
            minorTextPaint.isAntiAlias = true

            focusInnerRadius =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_focus_inner_radius)
                    .toFloat()
            focusOuterRadius =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_focus_outer_radius)
                    .toFloat()
            focusTouchDistance =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_focus_touch_distance)
                    .toFloat()
            focusBackgroundPaint.color =
                ContextCompat.getColor(context, R.color.play_write_calendar_focus_background)
            focusBackgroundPaint.style = Paint.Style.FILL
            focusBackgroundPaint.isAntiAlias = false
            focusForegroundPaint.color =
                ContextCompat.getColor(context, R.color.play_write_calendar_focus_foreground)
            focusForegroundPaint.strokeWidth =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_focus_outer_width)
                    .toFloat()
            focusForegroundPaint.isAntiAlias = true

            triggerRadius =
                res.getDimensionPixelSize(R.dimen.play_write_calendar_trigger_radius).toFloat()
            triggerPaint.color =
                ContextCompat.getColor(context, R.color.play_write_calendar_focus_foreground)
            triggerPaint.style = Paint.Style.FILL
            triggerPaint.isAntiAlias = true
        }
    }

    private fun setTimeForX(x: Float, setTime: Boolean) {
        // Maps x linearly and without rounding: each timeSpacing past timeOriginX is one hour.
        // With width 2600, origin and spacing are 100, so x = 350 gives 2.5 h, which is 9,000,000
        // ms. The result is clamped to 1..MILLIS_IN_DAY, so an x at or left of the origin gives 1
        // ms rather than 0.
        val newTimeMillis =
            (MILLIS_IN_HOUR * ((x - timeOriginX) / timeSpacing)).toLong()
                .coerceIn(1L..MILLIS_IN_DAY)

        // Only a changed value is reported, and timeMillis itself is not updated here. setTime is
        // true while dragging and false for a tap, and it is handed to the presenter unchanged.
        if (newTimeMillis != timeMillis) {
            presenter?.onTimeScrolled(newTimeMillis, setTime)
        }
    }

    private fun setDayForX(x: Float) {
        // Rounds to the nearest tick and adds one because day 1 sits at dayOriginX. With width
        // 3200, origin and spacing are 100, so x = 340 gives 2.4, which rounds to 2 and selects
        // day 3. Math.rint sends exact halves to the even neighbour, so 2.5 also gives day 3. The
        // result is clamped to daysInMonth from the last draw.
        val newDay =
            (1 + Math.rint(((x - dayOriginX) / daySpacing).toDouble())
                .toInt()).coerceIn(1..daysInMonth)

        if (newDay != day) {
            presenter?.setDay(newDay)
        }
    }

    private fun setMonthForX(x: Float) {
        // Uses the same rounding as days, over 12 ticks. With width 1300, origin and spacing are
        // 100, so x = 760 gives 6.6, which rounds to 7 and selects month 8. The result is clamped
        // to 1..12.
        val newMonth =
            (1 + Math.rint(((x - monthOriginX) / monthSpacing).toDouble()).toInt())
                .coerceIn(1..12)

        if (newMonth != month) {
            presenter?.setMonth(newMonth)
        }
    }

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Public overrides">

    override fun displayAlertFromResource(titleId: Int?, messageId: Int, throwable: Throwable?) {
    }

    /**
     * Like displayAlertFromResource above, these AlertDisplay methods do nothing in this view.
     */
    override fun displayAlertFromString(
        titleId: Int?,
        messageString: String,
        throwable: Throwable?
    ) {
    }

    override fun hideAllPopups() {
    }

    // </editor-fold>

    // -----------------------------------------------
    // <editor-fold desc="Lifecycle & framework overrides">

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A new presenter is made on every attach and replaces the field's earlier value; create2
        // is called before start.
        presenter = CalendarScreen(this)
        presenter!!.apply {
            create2()
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // stop runs before destroy. The presenter reference stays set after detach until the next
        // attach replaces it.
        presenter?.stop()
        presenter?.destroy()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width.toFloat()

        // Month row: one tick per month at monthOriginX + monthSpacing·index, each labelled with
        // its name and, above that, the year.
        canvas.drawLine(0.0f, monthLineY, w, monthLineY, mainLinePaint)
        for (monthIndex in 0 until 12) {
            val mMonth = monthIndex + 1
            val monthX = monthOriginX + monthSpacing * monthIndex
            // The string array is fetched again on every iteration; its index is the 0-based
            // month.
            val monthLabel = resources.getStringArray(R.array.month_label_array)[monthIndex]

            // The selected month gets a focus ring instead of a tick, plus highlighted text, and
            // its X is kept for touch hit-testing. Text colours are set for every item because
            // both text paints are shared across all three rows.
            if (mMonth == month) {
                monthTriggerX = monthX
                drawFocusRing(canvas, monthX, monthLineY)

                minorTextPaint.color = featuresHighlightedColor
                majorTextPaint.color = featuresHighlightedColor
            } else {
                canvas.drawLine(
                    monthX,
                    monthLineY,
                    monthX,
                    monthLineY - minorLineLength,
                    minorLinePaint
                )

                minorTextPaint.color = featuresUnhighlightedColor
                majorTextPaint.color = featuresUnhighlightedColor
            }
            // Trigger keys here are 1-based month numbers; the dot is drawn after the ring, so it
            // lies on top.
            if (monthTriggers.get(mMonth) != null) {

                drawTrigger(canvas, monthX, monthLineY)
            }
            canvas.drawText(
                year.toString(),
                monthX,
                monthLineY - minorTextOffset,
                minorTextPaint
            )
            canvas.drawText(
                monthLabel,
                monthX,
                monthLineY - majorTextOffset,
                majorTextPaint
            )
        }

        canvas.drawLine(0.0f, dayLineY, w, dayLineY, mainLinePaint)
        // A Calendar is used only to find the month length and the weekday of each day. The
        // 1-based month is converted with TimeFormatter.toCalendarMonth before being passed to it,
        // and hour 8 is set before the loop.
        val dateCalendarFields = Calendar.getInstance()
        dateCalendarFields.set(
            year,
            TimeFormatter.toCalendarMonth(month),
            1
        )
        dateCalendarFields.set(Calendar.HOUR_OF_DAY, 8)
        // Storing the length keeps the clamp in setDayForX in step with the month being drawn. A
        // selected day past the end, say 31 in a 30-day month, is lowered to 30 here.
        val daysInMonth = dateCalendarFields.getActualMaximum(Calendar.DAY_OF_MONTH)
        this.daysInMonth = daysInMonth
        if (day > daysInMonth) {
            day = daysInMonth
        }

        // The loop variable shadows the day field, hence this.day in the comparison.
        for (day in 1..daysInMonth) {
            val dayX = dayOriginX + daySpacing * (day - 1)
            if (day == this.day) {
                dayTriggerX = dayX
                drawFocusRing(canvas, dayX, dayLineY)

                majorTextPaint.color = featuresHighlightedColor
                minorTextPaint.color = featuresHighlightedColor
            } else {
                canvas.drawLine(dayX, dayLineY, dayX, dayLineY - minorLineLength, minorLinePaint)

                majorTextPaint.color = featuresUnhighlightedColor
                minorTextPaint.color = featuresUnhighlightedColor
            }
            if (dayTriggers[day] != null) {
                drawTrigger(canvas, dayX, dayLineY)
            }
            // Moving DAY_OF_MONTH on the same Calendar gives each day's weekday without a new
            // instance. wrapDayOfWeek turns Calendar's weekday into the index into
            // day_of_week_label_array.
            dateCalendarFields[Calendar.DAY_OF_MONTH] = day
            val dayOfWeek = dateCalendarFields[Calendar.DAY_OF_WEEK]
            val dayOfWeekOffset = TimeFormatter.wrapDayOfWeek(dayOfWeek)
            val dayOfWeekLabel =
                getResources().getStringArray(R.array.day_of_week_label_array)[dayOfWeekOffset]
            // Two-digit day label, so 5 becomes "05".
            val label = String.format("%02d", day)
            canvas.drawText(
                label,
                dayX,
                dayLineY - majorTextOffset,
                majorTextPaint
            )
            canvas.drawText(
                dayOfWeekLabel,
                dayX,
                dayLineY - minorTextOffset,
                minorTextPaint
            )
        }
        canvas.drawLine(0.0f, timeLineY, w, timeLineY, mainLinePaint)

        // Draws 25 ticks, from hour 0 to hour 24 inclusive; the last is labelled "00:00" because
        // of hour % 24. No tick is skipped in this row, since the time ring moves continuously
        // rather than snapping to ticks.
        for (hour in 0..24) {
            val hourX = timeOriginX + timeSpacing * hour
            canvas.drawLine(hourX, timeLineY, hourX, timeLineY - minorLineLength, minorLinePaint)

            // Integer division picks the hour label to highlight: 9,000,000 ms / 3,600,000 = 2, so
            // "02:00" is highlighted.
            if ((timeMillis / MILLIS_IN_HOUR).toInt() == hour) {
                minorTextPaint.color = featuresHighlightedColor
            } else {
                minorTextPaint.color = featuresUnhighlightedColor
            }
            val label = String.format("%02d:00", hour % 24)
            canvas.drawText(label, hourX, timeLineY - minorTextOffset, minorTextPaint)
        }

        // The reverse of the mapping in setTimeForX. With origin and spacing 100, 9,000,000 ms
        // lies at 100 + 250 = 350.
        timeTriggerX = timeOriginX + timeMillis * timeSpacing / MILLIS_IN_HOUR

        drawFocusRing(canvas, timeTriggerX, timeLineY)

        // Each time trigger is placed from its key alone, at the x for that many milliseconds, and
        // drawn after the focus ring so dots lie on top.
        val mTimeTriggersActual = timeTriggers
        val triggerSize = mTimeTriggersActual.size()
        var triggerIndex = 0
        while (triggerIndex < triggerSize) {
            val millis = mTimeTriggersActual.keyAt(triggerIndex)
            val triggerX = timeOriginX + millis * timeSpacing / MILLIS_IN_HOUR

            drawTrigger(canvas, triggerX, timeLineY)
            triggerIndex++
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val fillWidth = w.toFloat()
        val fillHeight = h.toFloat()
        // Baselines sit at 30%, 60% and 90% of the height, and labels are drawn above them using
        // the text offsets.
        monthLineY = fillHeight * 0.3f
        dayLineY = fillHeight * 0.60f
        timeLineY = fillHeight * 0.9f

        // Origin equals spacing, so the 12 months take steps 1..12 of 13 equal steps across the
        // width, leaving one step of margin on each side.
        monthOriginX = fillWidth / 13f
        monthSpacing = monthOriginX
        // Days 1..31 sit at steps 1..31 of 32, so a month of any length starts at the same X.
        dayOriginX = fillWidth / 32f
        daySpacing = dayOriginX
        // Hours 0..24 sit at steps 1..25 of 26.
        timeOriginX = fillWidth / 26f
        timeSpacing = timeOriginX
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (event != null) {
            val eventX = event.x
            val eventY = event.y

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchTime = SystemClock.elapsedRealtime()
                    // The first ring within focusTouchDistance wins, checked in the order month,
                    // day, time. A touch on no ring keeps the current state, which is IDLE because
                    // any event that is not a DOWN or MOVE resets it.
                    dragState = when {
                        MathUtils.isWithinRadius(eventX, eventY, monthTriggerX, monthLineY, focusTouchDistance) ->
                            DragState.MONTH_MOVING
                        MathUtils.isWithinRadius(eventX, eventY, dayTriggerX, dayLineY, focusTouchDistance) ->
                            DragState.DAY_MOVING
                        MathUtils.isWithinRadius(eventX, eventY, timeTriggerX, timeLineY, focusTouchDistance) ->
                            DragState.TIME_MOVING
                        else ->
                            dragState
                    }
                    // Returning true on DOWN keeps the MOVE and UP events of this gesture coming
                    // to this view.
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    when (dragState) {
                        DragState.MONTH_MOVING -> {
                            setMonthForX(eventX)
                        }
                        DragState.DAY_MOVING -> {
                            setDayForX(eventX)
                        }
                        DragState.TIME_MOVING -> {
                            // Dragging the time ring reports with setTime true, unlike a tap.
                            setTimeForX(eventX, true)
                        }
                        else -> {
                        }
                    }
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    // A short tap on one of the lines jumps straight to the tapped position
                    if (dragState == DragState.IDLE &&
                        TimeFormatter.isElapsedWithin(
                            lastTouchTime,
                            CLICK_TIME_MILLIS
                        )
                    ) {
                        // A tap picks a line only by vertical distance, tested month, then day,
                        // then time; the x then selects the value exactly as a drag would.
                        if (MathUtils.isWithinDistance(eventY, monthLineY, focusTouchDistance)) {
                            setMonthForX(eventX)
                        } else if (MathUtils.isWithinDistance(eventY, dayLineY, focusTouchDistance)) {
                            setDayForX(eventX)
                        } else if (MathUtils.isWithinDistance(eventY, timeLineY, focusTouchDistance)) {
                            // Taps on the time line pass setTime false to the presenter.
                            setTimeForX(eventX, false)
                        }
                    }
                }
            }
        }

        // Reached for UP, CANCEL and any other action, since DOWN and MOVE return early, so a drag
        // ends when the finger lifts or the gesture is cancelled.
        dragState = DragState.IDLE

        // For these events the superclass result is returned instead of a fixed true.
        return super.onTouchEvent(event)
    }

    // </editor-fold>
}

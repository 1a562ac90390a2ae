/*
 * Shows a set of fixtures as rounded rectangles on a pannable, zoomable grid and lets the user
 * select, drag and marquee-select them by touch. All fixtures share one static CoordinateMapping
 * in Fixture2D's companion, which converts between the fixtures' coordinate space and view pixels.
 * Grid drawing, hit testing, drags and two-finger gestures all read or update that mapping.
 * onTouchEvent sends each event to a handler chosen by touchState, and those handlers move the
 * state between idle, press, drag, marquee and two-finger modes. Selection changes, finished drags
 * and size changes are reported through the optional listener properties.
 */
package com.gartaro.mobileappkit.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import kotlin.math.min
import model.DrawableFixture
import com.gartaro.arcolis.R
import app.support.Interpolator2
import app.support.TouchTracker
import util.boundsOf
import util.fillRectFromPoints
import util.rectFromPoints

class Fixtures2DView: View {

    companion object

    /**
     * States of the touch state machine driven by onTouchEvent: IDLE waits for ACTION_DOWN,
     * SINGLE_DOWN is a press not yet past slop, SINGLE_MOVE drags the selection, SINGLE_SELECT
     * draws a marquee, and DOUBLE_MOVE is the two-finger mapping gesture.
     */
    private enum class TouchState {
        IDLE,
        SINGLE_DOWN,
        SINGLE_MOVE,
        SINGLE_SELECT,
        DOUBLE_MOVE
    }

    /**
     * Kind of change passed to onSelectionChangedListener: ADD and REMOVE carry only the fixtures
     * that changed, while SET replaces the whole selection (clearSelection sends SET with an empty
     * list).
     */
    enum class SelectionChange {
        ADD,
        REMOVE,
        SET
    }

    private val viewConfiguration = ViewConfiguration.get(context)

    /**
     * All fixtures currently shown; as a HashSet its iteration order is unspecified, and that
     * order decides both drawing order and which overlapping fixture hitTestFixture returns.
     */
    private val fixtures = HashSet<Fixture2D>()

    /**
     * Insertion-ordered, so lists handed to listeners follow the order in which fixtures were
     * selected.
     */
    private val selectedFixtures = LinkedHashSet<Fixture2D>()

    /**
     * Changing this redraws at once because onDraw reads it on every frame.
     */
    var displayGridLines = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * When false, dragging from a fixture only selects it and the gesture stays in SINGLE_DOWN
     * instead of moving fixtures.
     */
    var fixturesAreEditable = true

    private var touchState = TouchState.IDLE

    private val gestureTracker = TouchTracker()

    /**
     * Fixture under the finger at ACTION_DOWN, or null for empty space; it decides on release
     * whether the tap toggles or clears, and on move whether it is a drag or a marquee.
     */
    private var pressedFixture: Fixture2D? = null

    /**
     * Ids of the two pointers tracked in DOUBLE_MOVE, so the gesture keeps following the same
     * fingers even if pointer indices shift.
     */
    private var pointerId1 = 0
    private var pointerId2 = 0

    /**
     * Previous positions of the tracked pointers in view pixels; SINGLE_MOVE uses only the first
     * pair, DOUBLE_MOVE uses both.
     */
    private var lastX1 = 0f
    private var lastY1 = 0f
    private var lastX2 = 0f
    private var lastY2 = 0f

    /**
     * Marquee rectangle in view pixels built straight from touch coordinates, so onDraw paints it
     * without mapping; null when no marquee is active.
     */
    private var selectionRect: RectF? = null

    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Marquee fill; the colour set here is overwritten by the selectionFillColor attribute in
     * readStyleAttributes.
     */
    private val fillPaint = Paint().apply {
        color = 0
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val outlinePaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    var onSizeChangedListener: ((Int, Int, Int, Int) -> Unit)? = null

    var onSelectionChangedListener: ((SelectionChange, List<DrawableFixture?>) -> Unit)? = null

    var onFixturesMovedListener: ((List<DrawableFixture?>) -> Unit)? = null

    var onFixturesRotatedListener: ((List<DrawableFixture?>) -> Unit)? = null

    /**
     * Attribute values pick an entry by ordinal, so STRAIGHT is 0 and ROUNDED is 1, each giving
     * the roundness stored in Fixture2D.curveRoundness.
     */
    private enum class CurveType(val roundness: Float) {
        STRAIGHT(0f),

        ROUNDED(1f)
    }

    /**
     * Every constructor reads the styled attributes; the context-only one passes a null set, so
     * only defaults and theme values apply.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readStyleAttributes(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readStyleAttributes(context, attrs, 0, 0)
    }

    constructor(context: Context) : super(context) {
        readStyleAttributes(context, null, 0, 0)
    }

    /**
     * Per-fixture geometry and drawing; all instances share the mapping and paints in the
     * companion, so a change there affects every fixture in every Fixtures2DView.
     */
    class Fixture2D(drawableFixture: DrawableFixture) {

        private var posX: Float = 0f

        private var posY: Float = 0f

        private var cornerRadius = 0f

        private var bounds = RectF()

        private var rotationDegrees: Int = 0

        /**
         * Drag offset in fixture coordinates, added up by translate and applied on top of
         * displayBounds when drawing.
         */
        private var translation = PointF()

        private var displayBounds = RectF()

        fun getDrawableFixture() : DrawableFixture? {
            return null
        }

        fun getBounds(): RectF {
            return bounds
        }

        /**
         * Maps bounds into view pixels, writing into the caller's rect and returning it so loops
         * such as hitTestFixture can reuse one RectF.
         */
        fun computeBounds(targetViewBoundsRectF: RectF): RectF {
            mapping.arbitraryToViewRect(bounds, targetViewBoundsRectF)
            return targetViewBoundsRectF
        }

        fun clearState() {

        }

        fun scale() {

        }

        /**
         * Deltas are in fixture units, not pixels; handleSingleMoveState converts pixel deltas
         * with the mapping before calling this.
         */
        fun translate(dx: Float, dy: Float) {
            translation.x += dx
            translation.y += dy
        }

        fun draw(canvas: Canvas, selected: Boolean) {

            val vb = RectF()
            val tb = RectF(displayBounds)
            // Drag offset is applied in fixture space before mapping, so it scales with zoom like
            // the rectangle itself.
            tb.offset(translation.x, translation.y)
            mapping.arbitraryToViewRect(tb, vb)

            // Rotation is about the mapped rectangle's centre; with zero degrees the canvas is
            // left untouched and no save is made.
            if (rotationDegrees != 0) {
                canvas.save()
                canvas.rotate(rotationDegrees.toFloat(), vb.centerX(), vb.centerY())
            }

            // Corner radius comes from Interpolator2 over posX and cornerRadius, then is turned
            // from fixture units into pixels so it scales with zoom.
            val radius = mapping.arbitraryToViewLength(Interpolator2.interpolate(posX, 0f, cornerRadius))
            mapping.arbitraryToViewLength(Interpolator2.interpolate(posX, 0f, posY))

            canvas.drawRoundRect(vb,
                radius,
                radius,
                if (selected) selectedFillPaint else fixtureFillPaint
            )
        }

        companion object {

            var curveRoundness: Float = 0f

            var rotationAngle: Float = 0f

            var width = 50f

            var height = 50f

            /**
             * Shared fixture-to-view transform; panning, zooming, fitting and grid drawing all
             * read or write this one instance.
             */
            var mapping = CoordinateMapping()

            val fixtureFillPaint = Paint().apply {
                color = Color.BLACK
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val fixtureStrokePaint = Paint().apply {
                color = Color.GRAY
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            val selectedFillPaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val selectedStrokePaint = Paint().apply {
                color = Color.GRAY
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            val hoverFillPaint = Paint().apply {
                color = Color.BLACK
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val hoverStrokePaint = Paint().apply {
                color = Color.GRAY
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            val handleFillPaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val handleStrokePaint = Paint().apply {
                color = Color.GRAY
                style = Paint.Style.STROKE
                isAntiAlias = true
            }
        }
    }

    /**
     * Flips membership and notifies the listener, so a tap on a selected fixture sends REMOVE and
     * on an unselected one sends ADD.
     */
    private fun toggleFixture(fixture: Fixture2D) {
        setFixtureSelection(fixture, !selectedFixtures.contains(fixture), true)
    }

    /**
     * Side effect: when either tracked id is missing from the event, the gesture ends by switching
     * to IDLE.
     */
    private fun hasTwoPointers(event: MotionEvent) : Boolean {
        return if (event.findPointerIndex(pointerId1) >= 0 &&
            event.findPointerIndex(pointerId2) >= 0) {
            true
        } else {
            touchState = TouchState.IDLE
            false
        }
    }

    /**
     * Only takes over when at least two pointers are down, taking the pointers at indices 0 and 1
     * as the tracked pair; with fewer the current state is kept.
     */
    private fun startDoubleTouch(event: MotionEvent) {
        if (event.pointerCount >= 2) {
            touchState = TouchState.DOUBLE_MOVE
            pointerId1 = event.getPointerId(0)
            pointerId2 = event.getPointerId(1)
            lastX1 = event.getX(0)
            lastY1 = event.getY(0)
            lastX2 = event.getX(1)
            lastY2 = event.getY(1)
        }
    }

    /**
     * Always reports SET with an empty list, even when nothing was selected.
     */
    private fun clearSelection() {
        selectedFixtures.clear()
        onSelectionChangedListener?.invoke(SelectionChange.SET, emptyList())
        invalidate()
    }

    /**
     * Adds only fixtures not yet selected and reports just those as ADD; the listener is called
     * even when the added list is empty, for example on every marquee move that finds nothing new.
     */
    private fun selectFixtures(collection: Collection<Fixture2D>) {
        val added = ArrayList<Fixture2D>(collection.size)
        collection.forEach {
            if (!selectedFixtures.contains(it)) {
                selectedFixtures.add(it)
                added.add(it)
            }
        }
        onSelectionChangedListener?.invoke(SelectionChange.ADD, added.toDrawableList())
        invalidate()
    }

    /**
     * Matches by equality of the wrapped DrawableFixture and returns the first hit in set order,
     * or null.
     */
    private fun findFixture(fixture: DrawableFixture) : Fixture2D? {
        return fixtures.firstOrNull { it.getDrawableFixture() == fixture }
    }

    /**
     * Keeps overwriting item, so among overlapping fixtures the last one in the set's iteration
     * order wins, not the first.
     */
    private fun hitTestFixture(x: Float, y: Float) : Fixture2D? {
        var item: Fixture2D? = null
        val r = RectF()
        fixtures.forEach {
            it.computeBounds(r)
            if (r.contains(x, y)) {
                item = it
            }
        }
        return item
    }

    /**
     * Any overlap counts, so a fixture only partly inside the marquee is still returned.
     */
    private fun fixturesInRect(f: RectF) : List<Fixture2D> {
        val items = mutableListOf<Fixture2D>()
        val r = RectF()
        forEachFixture {
            it.computeBounds(r)
            // intersect also shrinks r to the overlap, which does no harm because computeBounds
            // refills r on the next pass.
            if (r.intersect(f)) {
                items.add(it)
            }
        }
        return items
    }

    private fun forEachFixture(action: (Fixture2D) -> Unit) = forEachFixtureIndexed { _, fixture -> action(fixture) }

    private fun forEachFixtureIndexed(action: (Int, Fixture2D) -> Unit) = fixtures.forEachIndexed(action)

    private fun forEachSelectedFixture(action: (Fixture2D) -> Unit) = forEachSelectedIndexed { _, fixture -> action(fixture) }

    private fun forEachSelectedIndexed(action: (Int, Fixture2D) -> Unit) = selectedFixtures.forEachIndexed(action)

    /**
     * Writes most attributes into Fixture2D's companion, so with several views the one created
     * last sets the shape and colours for all of them.
     */
    private fun readStyleAttributes(context: Context, set: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {

        val array = context.obtainStyledAttributes(set, R.styleable.Fixtures2DView, defStyleAttr, defStyleRes)

        strokePaint.apply {
            strokeWidth = array.getDimension(R.styleable.Fixtures2DView_gridLineWidth, 1f)
            color = array.getColor(R.styleable.Fixtures2DView_gridLineColor, 0)
        }
        fillPaint.color = array.getColor(R.styleable.Fixtures2DView_selectionFillColor, 0)
        outlinePaint.color = array.getColor(R.styleable.Fixtures2DView_selectionStrokeColor, Color.BLACK)

        // The attribute's integer indexes CurveType by ordinal, so only 0 or 1 is valid; any other
        // value makes the array lookup throw.
        Fixture2D.curveRoundness = CurveType.values()[array.getInt(R.styleable.Fixtures2DView_fixtureCurveType, CurveType.STRAIGHT.ordinal)].roundness
        Fixture2D.width = array.getFloat(R.styleable.Fixtures2DView_fixtureWidth, 50f)
        Fixture2D.height = array.getFloat(R.styleable.Fixtures2DView_fixtureHeight, 50f)
        Fixture2D.rotationAngle = array.getFloat(R.styleable.Fixtures2DView_fixtureRotation, 0f)

        Fixture2D.fixtureFillPaint.color = array.getColor(R.styleable.Fixtures2DView_fixtureFillColor, Color.BLACK)
        Fixture2D.fixtureStrokePaint.color = array.getColor(R.styleable.Fixtures2DView_fixtureStrokeColor, Color.GRAY)
        Fixture2D.selectedFillPaint.color = array.getColor(R.styleable.Fixtures2DView_selectedFillColor, Color.WHITE)
        Fixture2D.selectedStrokePaint.color = array.getColor(R.styleable.Fixtures2DView_selectedStrokeColor, Color.GRAY)
        Fixture2D.hoverFillPaint.color = array.getColor(R.styleable.Fixtures2DView_hoverFillColor, Color.BLACK)
        Fixture2D.hoverStrokePaint.color = array.getColor(R.styleable.Fixtures2DView_hoverStrokeColor, Color.GRAY)
        Fixture2D.handleFillPaint.color = array.getColor(R.styleable.Fixtures2DView_handleFillColor, Color.WHITE)
        Fixture2D.handleStrokePaint.color = array.getColor(R.styleable.Fixtures2DView_handleStrokeColor, Color.GRAY)

        // Must run after every read, since the typed array cannot be used once recycled.
        array.recycle()
    }

    /**
     * Two-finger pan and zoom: on each move the mapping is updated so the points last under the
     * two fingers follow them to their new positions.
     */
    private fun handleDoubleMove(event: MotionEvent, action: Int, x: Float, y: Float) {

        when (action) {

            MotionEvent.ACTION_MOVE -> if (hasTwoPointers(event)) {
                val coords1 = MotionEvent.PointerCoords()
                val coords2 = MotionEvent.PointerCoords()
                event.getPointerCoords(event.findPointerIndex(pointerId1), coords1)
                event.getPointerCoords(event.findPointerIndex(pointerId2), coords2)
                // Feeds the previous and current positions of both fingers, for example
                // (100,100)-(300,100) moving to (90,100)-(310,100), a 10% spread, from which the
                // mapping derives the change.
                Fixture2D.mapping.updateFromPointPairs(
                    from1x = lastX1,
                    from1y = lastY1,
                    from2x = lastX2,
                    from2y = lastY2,
                    to1x = coords1.x,
                    to1y = coords1.y,
                    to2x = coords2.x,
                    to2y = coords2.y
                )
                // Saved so the next move is measured from this frame rather than the gesture
                // start, keeping each mapping update incremental.
                lastX1 = coords1.x
                lastY1 = coords1.y
                lastX2 = coords2.x
                lastY2 = coords2.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only accept the first two touches until they are removed.
            }
            // Checks that both tracked ids are still in the event; if one is missing, the state
            // returns to IDLE.
            MotionEvent.ACTION_POINTER_UP -> {
                hasTwoPointers(event)
            }
            else -> {
                // ACTION_UP, ACTION_CANCEL and any other action end the gesture.
                touchState = TouchState.IDLE
            }
        }
    }

    /**
     * Only ACTION_DOWN starts a gesture from IDLE, so any other event reaching this handler is
     * ignored.
     */
    private fun handleSingleDown(event: MotionEvent, action: Int, x: Float, y: Float) {
        if (action == MotionEvent.ACTION_DOWN) {
            gestureTracker.start(event)
            pressedFixture = hitTestFixture(event.x, event.y)
            touchState = TouchState.SINGLE_DOWN
        }
    }

    /**
     * Decides what a press becomes: a tap on release within the tap timeout, a drag or marquee
     * once it moves beyond slop, or a two-finger gesture on a second pointer.
     */
    private fun handleSingleDownState(event: MotionEvent, action: Int, x: Float, y: Float) {
        val withinTapTimeout = gestureTracker.isWithinTapTimeout()
        val withinSlop = gestureTracker.isWithinSlop(event)
        when (action) {
            MotionEvent.ACTION_UP -> {
                // A release after the tap timeout is neither a toggle nor a clear, and only resets
                // the state.
                if (withinTapTimeout) {
                    val releasedFixture = hitTestFixture(event.x, event.y)
                    if (pressedFixture != null && releasedFixture == pressedFixture) {
                        toggleFixture(pressedFixture!!)
                    } else if (pressedFixture == null && releasedFixture == null) {
                        clearSelection()
                    }
                }
                touchState = TouchState.IDLE
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves within slop are treated as jitter and leave the state unchanged.
                if (!withinSlop) {
                    if (pressedFixture != null) {
                        // Select the fixture on which the touch gesture began if it is not already
                        // selected.
                        if (!selectedFixtures.contains(pressedFixture)) {
                            setFixtureSelection(pressedFixture!!, true, true)
                        }
                        // If selected fixtures are editable (draggable) on screen then
                        // convert the gesture to a movement operation.
                        if (fixturesAreEditable) {
                            // The drag measures from the current point, not the down point, so the
                            // slop distance already travelled does not jump the fixtures.
                            lastX1 = x
                            lastY1 = y
                            touchState = TouchState.SINGLE_MOVE
                            forEachSelectedFixture {
                                it.clearState()
                            }
                        }
                    } else {
                        // Starts the marquee at the down point so the area covered before slop was
                        // exceeded is included.
                        selectionRect = rectFromPoints(
                            gestureTracker.getDownX(),
                            gestureTracker.getDownY(),
                            x,
                            y
                        );
                        touchState = TouchState.SINGLE_SELECT
                    }
                }
            }
            // A second finger during the press turns it into a two-finger gesture.
            MotionEvent.ACTION_POINTER_DOWN -> startDoubleTouch(event)
            else -> touchState = TouchState.IDLE
        }
    }

    /**
     * Each move converts the pixel delta to fixture units and shifts every selected fixture; for
     * example 20 px at a scale of 2 px per unit moves them by 10 units.
     */
    private fun handleSingleMoveState(event: MotionEvent, action: Int, x: Float, y: Float) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                val dx = x - lastX1
                val dy = y - lastY1
                // Vector conversion keeps only scale, so the pan offset of the mapping does not
                // affect the delta.
                val (arbitraryDx, arbitraryDy) = Fixture2D.mapping.toArbitraryVector(dx, dy)
                selectedFixtures.forEach {
                    it.translate(arbitraryDx, arbitraryDy)
                }
                lastX1 = x
                lastY1 = y
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                startDoubleTouch(event)
            }
            else -> {
                // Any ending action (up, cancel or pointer up) finishes the drag and reports the
                // selection as moved once, not per frame.
                touchState = TouchState.IDLE
                forEachSelectedFixture {
                    it.scale()
                }
                onFixturesMovedListener?.invoke(selectedFixtures.toDrawableList())
            }
        }
    }

    /**
     * Rebuilds the marquee from the down point to the finger on each move and adds what it covers;
     * fixtures left behind as it shrinks stay selected.
     */
    private fun handleSingleSelectState(event: MotionEvent, action: Int, x: Float, y: Float) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                if (selectionRect == null) {
                    selectionRect = RectF()
                }
                fillRectFromPoints(
                    selectionRect!!,
                    gestureTracker.getDownX(), gestureTracker.getDownY(),
                    x, y
                )
                // Only adds to the selection, so selectFixtures reports ADD with only the newly
                // covered fixtures.
                selectFixtures(fixturesInRect(selectionRect!!))
            }
            // A second finger drops the marquee and switches to the mapping gesture.
            MotionEvent.ACTION_POINTER_DOWN -> {
                selectionRect = null
                startDoubleTouch(event)
            }
            else -> {
                selectionRect = null
                touchState = TouchState.IDLE
            }
        }
    }

    /**
     * Reports ADD or REMOVE even when membership does not change, because the set's add or remove
     * is not checked; notify is false when a caller outside the view set the selection.
     */
    private fun setFixtureSelection(fixture: Fixture2D, selected: Boolean, notify: Boolean) {
        val change: SelectionChange
        if (selected) {
            selectedFixtures.add(fixture)
            change = SelectionChange.ADD
        } else {
            selectedFixtures.remove(fixture)
            change = SelectionChange.REMOVE
        }
        if (notify) {
            onSelectionChangedListener?.let {
                it(change, listOf(fixture.getDrawableFixture()))
            }
        }
        invalidate()
    }

    /**
     * Fits the union of all fixtures' stored bounds into the view's padded content box, here using
     * the View's pixel width and height.
     */
    private fun fitMappingToView(mapping: CoordinateMapping) : CoordinateMapping {
        val bounds = fixtures.boundsOf { _, fixture, _ -> fixture.getBounds() }
        mapping.fitInto(
            left = paddingLeft,
            top = paddingTop,
            right = width - paddingRight,
            bottom = height - paddingBottom,
            bounds = bounds
        )
        return mapping
    }

    /**
     * Moves from the current mapping to a fitted one over duration ms (200 by default) at constant
     * speed, redrawing every frame.
     */
    fun animateToFit(duration: Long = 200) {
        // The start mapping is copied because each frame writes into Fixture2D.mapping, which
        // would otherwise change the start point mid-animation.
        val initialMapping = Fixture2D.mapping.copy()
        val finalMapping = fitMappingToView(CoordinateMapping())
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Blends start and end by the animation fraction and writes the result into the
                // shared mapping that drawing reads.
                CoordinateMapping.interpolate(it.animatedFraction, initialMapping, finalMapping, Fixture2D.mapping)
                invalidate()
            }
        }
        animator.start()
    }

    /**
     * Drawing order is grid lines, then fixtures, then the marquee on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (displayGridLines) {
            val rect = Fixture2D.mapping.viewToArbitraryRect(
                0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()
            )
            // Snaps down to a multiple of 100 one step beyond the visible area: left 250 gives 2,
            // then 1, so 100, and left -250 gives -2, then -3, so -300, because integer division
            // truncates toward zero.
            val left = (rect.left.toInt() / 100 - 1) * 100
            val top = (rect.top.toInt() / 100 - 1) * 100
            val right = rect.right.toInt() / 100 * 100
            // Grid lines are drawn every 100 units of the fixture coordinate space.
            for (gridY in top..rect.bottom.toInt() / 100 * 100 step 100) {
                val viewY = Fixture2D.mapping.arbitraryToViewY(gridY.toFloat())
                canvas.drawLine(0f, viewY, canvas.width.toFloat(), viewY, strokePaint)
            }
            // Ends at the last multiple of 100 not beyond the right edge, for example 980 gives
            // 900.
            for (gridX in left..right step 100) {
                val viewX = Fixture2D.mapping.arbitraryToViewX(gridX.toFloat())
                canvas.drawLine(viewX, 0f, viewX, canvas.height.toFloat(), strokePaint)
            }
        }
        forEachFixture {
            it.draw(canvas, selectedFixtures.contains(it))
        }
        // The marquee is already in view pixels, so it is drawn without mapping, fill first and
        // then outline.
        if (selectionRect != null) {
            canvas.drawRect(selectionRect!!, fillPaint)
            canvas.drawRect(selectionRect!!, outlinePaint)
        }
    }

    /**
     * Scales stroke widths with the view and refits the mapping on every size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val minSize = min(w, h).toFloat()
        // Stroke widths follow the shorter side: 1080 by 1920 gives 10.8 px for fixture outlines
        // and 8.64 px for hover and handle outlines.
        val fixtureStrokeWidth = minSize * 0.01f
        Fixture2D.fixtureStrokePaint.strokeWidth = fixtureStrokeWidth
        Fixture2D.selectedStrokePaint.strokeWidth = fixtureStrokeWidth
        val detailStrokeWidth = minSize * 0.008f
        Fixture2D.hoverStrokePaint.strokeWidth = detailStrokeWidth
        Fixture2D.handleStrokePaint.strokeWidth = detailStrokeWidth
        // Refits before telling the listener, so the listener sees the new mapping.
        resetMapping()
        onSizeChangedListener?.invoke(w, h, oldw, oldh)
    }

    /**
     * Each non-null event is consumed and goes to the handler for the current state, which may
     * change touchState for the next event.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var handled = true
        if (event != null) {
            val actionMasked = event.actionMasked;
            val x = event.x
            val y = event.y
            when (touchState) {
                TouchState.IDLE -> handleSingleDown(event, actionMasked, x, y)
                TouchState.SINGLE_DOWN -> handleSingleDownState(event, actionMasked, x, y)
                TouchState.SINGLE_MOVE -> handleSingleMoveState(event, actionMasked, x, y)
                TouchState.SINGLE_SELECT -> handleSingleSelectState(event, actionMasked, x, y)
                TouchState.DOUBLE_MOVE -> handleDoubleMove(event, actionMasked, x, y)
            }
            // Redraws after every event, since handlers change the mapping, the marquee or fixture
            // positions without invalidating themselves.
            invalidate()
        } else {
            // A null event is passed to the base View handling.
            handled = super.onTouchEvent(event)
        }
        return handled
    }

    /**
     * Fits the shared mapping in place with no animation.
     */
    fun resetMapping() {
        fitMappingToView(Fixture2D.mapping)
        invalidate()
    }

    /**
     * Does nothing if no fixture wraps the given object, and does not notify
     * onSelectionChangedListener.
     */
    fun setFixtureSelected(drawableFixture: DrawableFixture, selected: Boolean) {
        findFixture(drawableFixture)?.let { setFixtureSelection(it, selected, false) }
    }

    /**
     * Rebuilds all fixture wrappers, keeping selected any whose wrapped DrawableFixture equals one
     * in the old selection.
     */
    fun setFixtures(drawableFixtures: Collection<DrawableFixture>) {
        val size = fixtures.size
        val newSize = drawableFixtures.size
        fixtures.clear()
        drawableFixtures.forEach {
            fixtures.add(Fixture2D(it))
        }
        val selection = ArrayList<Fixture2D>(selectedFixtures)
        selectedFixtures.clear()
        // Keep the selection of fixtures that wrap the same drawable fixture as before.
        fixtures.forEach { fixture ->
            if (selection.firstOrNull { it.getDrawableFixture() == fixture.getDrawableFixture() } != null) {
                selectedFixtures.add(fixture)
            }
        }
        // An empty view fits at once; otherwise a change in count animates, for example 3 to 5,
        // while 3 to 3 leaves the mapping as it is.
        if (size < 1) {
            resetMapping()
        } else if (newSize != size) {
            animateToFit()
        }
        invalidate()
    }

    /**
     * Replaces the selection without notifying; entries with no matching fixture are skipped.
     */
    fun setSelectedFixtures(selectedFixtures: Collection<DrawableFixture>) {
        this.selectedFixtures.clear()
        selectedFixtures.forEach {
            setFixtureSelected(it, true)
        }
        invalidate()
    }

    /**
     * Keeps the collection's iteration order, so for selectedFixtures the list follows selection
     * order.
     */
    fun Collection<Fixture2D>.toDrawableList() : ArrayList<DrawableFixture?> {
        val fixtures : ArrayList<DrawableFixture?> = arrayListOf()
        forEach {
            fixtures.add(it.getDrawableFixture())
        }
        return fixtures
    }
}

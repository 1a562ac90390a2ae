/*
 * Draws a 32-by-16 grid holding the 512 channels of the selected DMX512 universe, with a row of
 * universe buttons below it, and handles touch gestures that pick, move and box-select patches.
 * setPatches keeps the given collection, copies its elements into patchSnapshot and rebuilds the
 * per-channel slots. onDraw reads those slots, the universe rectangles and any move preview.
 * onSizeChanged lays out gridRect, the cell sizes and the button rectangles, so hit tests and
 * drawing depend on it having run. onTouchEvent runs a state machine that goes from IDLE to DOWN
 * on a press, then to MOVE or SELECT once the finger leaves the slop, and back through resetTouch.
 */
package com.gartaro.mobileappkit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.d0_2
import com.gartaro.arcolis.R
import app.dmx512.DmxAddress
import app.dmx512.DmxAddressSearch
import app.dmx512.DmxAddressing
import dmx512.DmxIndex
import dmx512.Patch
import app.dmx512.PatchMapper
import app.support.TouchTracker
import util.GridMath
import util.unionOfRects
import util.verticalCenterOffset

class DMX512PatchGrid : View {
  /**
   * Cell index under the initial press, or null when the press landed on a universe button.
   */
  private var downIndex : Int? = null
  /**
   * Position in patches of the patch covering the pressed cell, taken from its slot. It is null
   * for an empty cell or a button press, and that null is what sends a drag into box selection
   * instead of a move.
   */
  private var downPatch : Int? = null
  /**
   * Last grid cell under the finger during a move. onDraw falls back to it when no drop position
   * was found.
   */
  private var dragCell : Int? = null
  private var gridHeightRatio = 0.8f
  private var labelSizeRatio = 0.38f
  var onPatchesChangedListener : ((patches: Collection<Patch>) -> Unit)? = null
  private var patchDrawable : Drawable = ColorDrawable(DEFAULT_COLOR)
  private var patches : Collection<Patch> = ArrayList()
  /**
   * Copy of the current patch elements. Slot.isOccupied counts a slot as taken only while its
   * patch is in this set.
   */
  private val patchSnapshot = hashSetOf<Patch>()
  private val pendingPatches = hashSetOf<Patch>()
  private var touchState : TouchState = TouchState.IDLE
  private var universeDrawable : Drawable = ColorDrawable(DEFAULT_COLOR)
  /**
   * Replacing the array leaves every rectangle empty until the next onSizeChanged. Until then
   * universeAt finds no button, because Rect.contains is false for an empty rect.
   */
  var universeCount = 1
    set(value) {
      field = value
      universeRects = Array(value) { Rect() }
    }
  private var universeRects = Array(universeCount) { Rect() }
  private var selectedUniverse = 0
  private var selectedUniverseDrawable : Drawable = ColorDrawable(Color.WHITE)
  private var selectedPatchDrawable : Drawable = ColorDrawable(Color.WHITE)
  private var moveFillDrawable : Drawable = ColorDrawable(DEFAULT_COLOR)
  private var moveStrokeDrawable : Drawable = ColorDrawable(Color.RED)
  private var dragLength = 0
  private var dragOffset = 0
  private var dropIndex : Int? = null
  private var selectionRect : RectF? = null
  private var cellWidth = 0f
  private var labelX = 0f
  private var cellHeight = 0f
  private var labelY = 0f
  private val gridRect = RectF()
  private val gridBounds = Rect()
  private var gapRatio = 0.06f
  private var universeLabelSizeRatio = 0.4f
  private val backgroundPaint = Paint().apply {
    style = Paint.Style.FILL
    isAntiAlias = false
  }
  private val linePaint = Paint().apply {
    style = Paint.Style.STROKE
    isAntiAlias = true
  }
  private val tempRect = Rect()
  private val cellNumberPaint = Paint().apply {
    style = Paint.Style.FILL
    textAlign = Paint.Align.CENTER
    isAntiAlias = true
  }
  private val patchTextPaint = Paint().apply {
    style = Paint.Style.FILL
    textAlign = Paint.Align.CENTER
    isAntiAlias = true
  }
  private val channelTextPaint = Paint().apply {
    style = Paint.Style.FILL
    textAlign = Paint.Align.CENTER
    isAntiAlias = true
  }
  private val movePaint = Paint().apply {
    style = Paint.Style.STROKE
    isAntiAlias = true
  }
  private val universeTextPaint = Paint().apply {
    style = Paint.Style.FILL
    textAlign = Paint.Align.CENTER
    isAntiAlias = true
  }
  private val selectedUniverseTextPaint = Paint().apply {
    style = Paint.Style.FILL
    textAlign = Paint.Align.CENTER
    isAntiAlias = true
  }
  private val selectionFillPaint = Paint().apply {
    style = Paint.Style.FILL
    isAntiAlias = true
  }
  private val selectionStrokePaint = Paint().apply {
    style = Paint.Style.STROKE
    isAntiAlias = true
  }
  /**
   * One slot per channel. A slot holds the position in patches of the patch covering it, plus the
   * paint used for its channel number.
   */
  private val slots = Array(SLOT_COUNT) { Slot() }
  private val panTracker = TouchTracker()

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    readAttributes(context, attrs)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    readAttributes(context, attrs)
  }

  constructor(context: Context) : super(context) {
    readAttributes(context)
  }

  /**
   * Whatever happens to the pending patches, the drag length goes back to 0 and the slots are
   * rebuilt from patches.
   */
  private fun commitPending() {
    for (patch in pendingPatches) {
      d0_2.a(patch)
      throw NullPointerException()
    }
    dragLength = 0
    resetSlots()
  }

  /**
   * Bounds are truncated to whole pixels in tempRect, which is reused across calls. The optional
   * paint outlines the same rectangle after the drawable fills it.
   */
  private fun drawCellRect(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float, drawable: Drawable, paint: Paint?) {
    tempRect.apply {
      this.left = left.toInt()
      this.top = top.toInt()
      this.right = right.toInt()
      this.bottom = bottom.toInt()
    }
    drawable.bounds = tempRect; drawable.draw(canvas)
    paint?.let { canvas.drawRect(tempRect, it) }
  }

  /**
   * Clamping keeps the whole span inside the 512 slots, so length must not exceed SLOT_COUNT. For
   * example, index 30 with length 5 gives start row 0, column 30 and end row 1, column 2. That
   * draws columns 30–31 of row 0 and columns 0–2 of row 1, with no middle rows. Every rectangle is
   * inset by 1 pixel so the grid lines stay visible.
   */
  private fun drawSpan(index: Int, length: Int, canvas: Canvas, drawable: Drawable, paint: Paint?) {
    var i = index.coerceIn(0, SLOT_COUNT - length)
    val startRow = i / 32; val startCol = i % 32
    val endRow = (i + length - 1) / 32; val endCol = (i + length - 1) % 32
    if (startRow == endRow) {
      val x0 = gridRect.left + startCol * cellWidth
      val y0 = gridRect.top + startRow * cellHeight
      val x1 = gridRect.left + (endCol + 1) * cellWidth
      val y1 = gridRect.top + (endRow + 1) * cellHeight
      drawCellRect(canvas, x0 + 1f, y0 + 1f, x1 - 1f, y1 - 1f, drawable, paint)
    } else {
      val left = gridRect.left + startCol * cellWidth + 1f
      val right = gridRect.right - 1f
      val topFirst = gridRect.top + startRow * cellHeight + 1f
      val bottomFirst = gridRect.top + (startRow + 1) * cellHeight - 1f
      drawCellRect(canvas, left, topFirst, right, bottomFirst, drawable, paint)
      // Reuses i as a row counter for the full rows between the first and the last.
      i = startRow + 1
      while (i < endRow) {
        val topMid = gridRect.top + i * cellHeight + 1f
        val bottomMid = gridRect.top + (i + 1) * cellHeight - 1f
        drawCellRect(canvas, gridRect.left + 1f, topMid, gridRect.right - 1f, bottomMid, drawable, paint)
        i++
      }
      val leftLast = gridRect.left + 1f
      val rightLast = gridRect.left + (endCol + 1) * cellWidth - 1f
      val topLast = gridRect.top + endRow * cellHeight + 1f
      val bottomLast = gridRect.top + (endRow + 1) * cellHeight - 1f
      drawCellRect(canvas, leftLast, topLast, rightLast, bottomLast, drawable, paint)
    }
  }

  /**
   * Returns null outside gridRect, which matters because cellAt alone would map an outside point
   * to a row and column anyway.
   */
  private fun findCell(x: Float, y: Float) : Int? {
    if (!gridRect.contains(x, y)) return null
    return cellAt(x, y)
  }

  /**
   * A release counts as a tap only when it comes within the tap timeout and inside the slop. Every
   * ACTION_UP ends the gesture through resetTouch, tap or not.
   */
  private fun handleDownTouch(event: MotionEvent, x: Float, y: Float) {
    val isTap = panTracker.isWithinTapTimeout()
    val isWithinSlop = panTracker.isWithinSlop(x, y)
    when (event.actionMasked) {
      MotionEvent.ACTION_UP -> {
        if (isTap && isWithinSlop) {
          if (downPatch != null) {
            patchAt(x, y)?.let { index ->
              if (index == downPatch) {
                d0_2.a(patches.elementAt(index))
              }
            }
          } else if (gridRect.contains(x, y)) {
            pendingPatches.clear()
            replaceAll(patchSnapshot, patches)
            commitPending()
          } else {
            // A tap on a different universe button switches universes and does the same reset. A
            // tap on the selected button changes nothing.
            universeAt(x.toInt(), y.toInt())?.let { universe ->
              if (universe != selectedUniverse) {
                selectedUniverse = universe
                pendingPatches.clear()
                replaceAll(patchSnapshot, patches)
                commitPending()
              }
            }
          }
        }
        resetTouch()
      }

      MotionEvent.ACTION_MOVE -> {
        // Moves still inside the slop, or outside the grid, leave the state at DOWN.
        if (gridRect.contains(x, y) && !isWithinSlop && downPatch != null) {
          downPatch?.let { index ->
            d0_2.a(patches.elementAt(index))
            patches.forEachIndexed { i, patch ->
              d0_2.a(patch)
              if (isPendingPatch(null)) {
                if (i < index) throw NullPointerException()
                if (i == index) {
                  downIndex?.let { throw NullPointerException() }
                }
              }
            }
            dragOffset = 0
            touchState = TouchState.MOVE
            commitPending()
          }
        } else if (gridRect.contains(x, y) && !isWithinSlop) {
          selectionRect = RectF(x, y, x, y)
          touchState = TouchState.SELECT
        }
      }

      else -> resetTouch()
    }
  }

  /**
   * Only ACTION_DOWN is handled here. A press outside both the grid and the universe buttons
   * leaves the view IDLE, so the rest of that gesture is ignored.
   */
  private fun handleIdleTouch(event: MotionEvent, x: Float, y: Float) {
    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
      if (gridRect.contains(x, y)) {
        panTracker.start(event)
        downPatch = findCell(x, y)?.let { index ->
          slots[index].index
        }
        downIndex = findCell(x, y)
        touchState = TouchState.DOWN
      } else if (universeAt(x.toInt(), y.toInt()) != null) {
        panTracker.start(event)
        touchState = TouchState.DOWN
      }
    }
  }

  /**
   * dropIndex is cleared on every move, so a target that is no longer valid is never drawn or
   * dropped.
   */
  private fun handleMoveTouch(event: MotionEvent, x: Float, y: Float) {
    when (event.actionMasked) {
      MotionEvent.ACTION_MOVE -> {
        dropIndex = null
        if (gridRect.contains(x, y)) {
          val cell = cellAt(x, y)
          dragCell = cell
          val pointer = DmxAddress.of(selectedUniverse, cell)
          // The drag offset shifts the span so that it keeps its position relative to the finger.
          val index = DmxIndex.wrap(cell - dragOffset)
          val origin = DmxAddress.of(selectedUniverse, index)
          // If the span under the finger is taken, PatchMapper proposes candidate addresses for
          // the drag length. DmxAddressSearch picks the one closest to the intended origin. With
          // no candidate, dropIndex stays null and the preview is drawn in the stroke style at the
          // raw position.
          if (isSpanFree(index, dragLength)) {
            dropIndex = index
          } else {
            val candidates = PatchMapper.findPatchCandidates(universeCount, patchSnapshot, pointer, dragLength)
            DmxAddressSearch.findClosest(candidates, origin, true)?.let { dropIndex = it.offset() }
          }
        } else {
          // Dragging over another universe button switches to that universe mid-move and rebuilds
          // the slots.
          universeAt(x.toInt(), y.toInt())?.let { universe ->
            if (universe != selectedUniverse) {
              selectedUniverse = universe
              resetSlots()
            }
          }
        }
      }

      MotionEvent.ACTION_UP -> {
        dropIndex?.let { index ->
          DmxAddressing.toAddress(selectedUniverse, index)
          for (patch in pendingPatches) {
            d0_2.a(patch)
            throw NullPointerException()
          }
        }
        resetTouch()
        resetSlots()
        // The listener is called on every release of a move, whether or not a drop position was
        // found.
        onPatchesChangedListener?.invoke(patches)
      }

      else -> {
        resetTouch()
        resetSlots()
      }
    }
  }

  private fun handleSelectTouch(event: MotionEvent, x: Float, y: Float) {
    when (event.actionMasked) {
      // The rectangle spans from the press point to the current point, clamped to gridRect so row
      // and column lookups stay on the grid.
      MotionEvent.ACTION_MOVE -> selectionRect?.let { rect ->
        GridMath.update(rect, panTracker.downX, panTracker.downY,
          GridMath.clampX(gridRect, x), GridMath.clampY(gridRect, y))
      }

      MotionEvent.ACTION_UP -> {
        selectionRect?.let { rect ->
          for (row in rowAt(rect.top)..rowAt(rect.bottom)) {
            for (column in columnAt(rect.left)..columnAt(rect.right)) {
              val index = cellIndex(row, column)
              slots.getOrNull(index)?.index?.also { slotIndex ->
                d0_2.a(patches.elementAt(slotIndex))
              }
            }
          }
          commitPending()
        }
        resetTouch()
      }

      else -> resetTouch()
    }
  }

  private fun isPendingPatch(patch: Patch?) = patch in pendingPatches

  /**
   * Fails for a non-positive length, or when the first or last channel is not a valid address.
   * Otherwise the span is free only if none of its slots is occupied. For example, index 10 and
   * length 4 check slots 10 to 13.
   */
  private fun isSpanFree(index: Int, length: Int): Boolean {
    if (length < 1) return false
    if (!DmxAddressing.isValidAddress(index)) return false
    val endIndex = index + length
    if (!DmxAddressing.isValidAddress(endIndex - 1)) return false
    return (index until endIndex).none { slots[it].isOccupied }
  }

  /**
   * Truncates toward zero. For example, x = gridRect.left + 2.5 × cellWidth gives column 2.
   */
  private fun columnAt(x: Float) = ((x - gridRect.left) / cellWidth).toInt()

  private fun rowAt(y: Float) = ((y - gridRect.top) / cellHeight).toInt()

  private fun cellAt(x: Float, y: Float) = cellIndex(rowAt(y), columnAt(x))

  /**
   * ROWS is the column count (32) here, so row 1, column 3 gives 35 before wrapping.
   */
  private fun cellIndex(row: Int, column: Int) = DmxIndex.wrap(row * ROWS + column)

  private fun patchAt(x: Float, y: Float): Int? {
    return findCell(x, y)?.let { slots[it].index }
  }

  /**
   * Drawables are replaced only when the attribute is present, so the ColorDrawable defaults
   * remain otherwise. The TypedArray must be recycled after the last read.
   */
  private fun readAttributes(context: Context, attrs: AttributeSet? = null) {
    val array = context.obtainStyledAttributes(attrs, R.styleable.DMX512PatchGrid, 0, 0)
    gridHeightRatio = array.getFloat(R.styleable.DMX512PatchGrid_gridHeightRatio, 0.8f)
    backgroundPaint.color = array.getColor(R.styleable.DMX512PatchGrid_backgroundColor, 0)
    linePaint.apply {
      strokeWidth = array.getDimension(R.styleable.DMX512PatchGrid_lineWidth, 1f)
      color = array.getColor(R.styleable.DMX512PatchGrid_lineColor, 0)
    }
    labelSizeRatio = array.getFloat(R.styleable.DMX512PatchGrid_labelSizeRatio, 0.38f)
    cellNumberPaint.color = array.getColor(R.styleable.DMX512PatchGrid_cellNumberColor, Color.WHITE)
    patchTextPaint.color = array.getColor(R.styleable.DMX512PatchGrid_patchTextColor, Color.WHITE)
    channelTextPaint.color = array.getColor(R.styleable.DMX512PatchGrid_channelTextColor, Color.WHITE)
    movePaint.color = array.getColor(R.styleable.DMX512PatchGrid_moveColor, Color.WHITE)
    array.getDrawable(R.styleable.DMX512PatchGrid_patchDrawable)?.let { drawable ->
      patchDrawable = drawable
    }
    array.getDrawable(R.styleable.DMX512PatchGrid_selectedPatchDrawable)?.let { drawable ->
      selectedPatchDrawable = drawable
    }
    array.getDrawable(R.styleable.DMX512PatchGrid_moveFillDrawable)?.let { drawable ->
      moveFillDrawable = drawable
    }
    array.getDrawable(R.styleable.DMX512PatchGrid_moveStrokeDrawable)?.let { drawable ->
      moveStrokeDrawable = drawable
    }
    gapRatio = array.getFloat(R.styleable.DMX512PatchGrid_gapRatio, 0.06f)
    universeLabelSizeRatio = array.getFloat(R.styleable.DMX512PatchGrid_universeLabelSizeRatio, 0.4f)
    array.getDrawable(R.styleable.DMX512PatchGrid_universeDrawable)?.let { drawable ->
      universeDrawable = drawable
    }
    array.getDrawable(R.styleable.DMX512PatchGrid_selectedUniverseDrawable)?.let { drawable ->
      selectedUniverseDrawable = drawable
    }
    universeTextPaint.color = array.getColor(R.styleable.DMX512PatchGrid_universeTextColor, DEFAULT_COLOR)
    selectedUniverseTextPaint.color = array.getColor(R.styleable.DMX512PatchGrid_selectedUniverseTextColor, Color.WHITE)
    selectionFillPaint.color = array.getColor(R.styleable.DMX512PatchGrid_selectionFillColor, 0)
    selectionStrokePaint.color = array.getColor(R.styleable.DMX512PatchGrid_selectionStrokeColor, Color.WHITE)
    array.recycle()
  }

  private fun replaceAll(collection: MutableCollection<Patch>, patches: Collection<Patch>) {
    collection.clear()
    collection.addAll(patches)
  }

  /**
   * Every slot is first cleared back to no patch and the default number paint, then refilled from
   * patches.
   */
  private fun resetSlots() {
    for (slot in slots) {
      slot.clear()
    }
    for (patch in patches) {
      d0_2.a(patch)
      throw NullPointerException()
    }
  }

  /**
   * Ends any gesture. The selected universe, the drag length and the pending set are left as they
   * are.
   */
  private fun resetTouch() {
    touchState = TouchState.IDLE
    downIndex = null
    downPatch = null
    dragCell = null
    selectionRect = null
    dropIndex = null
    dragOffset = 0
  }

  /**
   * Checks every rectangle, so where buttons overlap the last match wins. Returns null when none
   * contains the point.
   */
  private fun universeAt(x: Int, y: Int) : Int? {
    var index : Int? = null
    universeRects.forEachIndexed { i, rect ->
      if (rect.contains(x, y)) {
        index = i
      }
    }
    return index
  }

  /**
   * Keeps the collection itself, while patchSnapshot gets its elements. Clearing the pending set
   * here means a new patch list starts with nothing pending.
   */
  fun setPatches(patches: Collection<Patch>) {
    this.patches = patches
    pendingPatches.clear()
    replaceAll(patchSnapshot, patches)
    resetSlots()
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawRect(gridRect, backgroundPaint)
    // 0..ROWS draws 33 vertical lines for 32 columns, and the next loop draws 17 horizontal lines
    // for 16 rows.
    for (column in 0..ROWS) {
      val x = gridRect.left + column * cellWidth
      canvas.drawLine(x, gridRect.top, x, gridRect.bottom, linePaint)
    }
    for (row in 0..ROWS/2) {
      val y = gridRect.top + row * cellHeight
      canvas.drawLine(gridRect.left, y, gridRect.right, y, linePaint)
    }

    for (patch in patches) {
      d0_2.a(patch)
      throw NullPointerException()
    }

    val cellNumberY = gridRect.top + labelY + cellNumberPaint.verticalCenterOffset
    val cellNumberX = gridRect.left + labelX
    // Channel numbers are 1-based: slot 0 shows "1". A slot whose paint is null shows no number.
    slots.forEachIndexed { index, slot ->
      slot.paint?.let { paint ->
        val x = cellNumberX + (index % ROWS) * cellWidth
        val y = cellNumberY + (index / ROWS) * cellHeight
        canvas.drawText("${index+1}", x, y, paint)
      }
    }

    universeRects.forEachIndexed { index, rect ->
      val isSelected = index == selectedUniverse
      val drawable = if (isSelected) selectedUniverseDrawable else universeDrawable
      val paint = if (isSelected) selectedUniverseTextPaint else universeTextPaint
      drawable.bounds = rect
      drawable.draw(canvas)
      val centerX = rect.centerX().toFloat()
      val centerY = rect.centerY() + paint.verticalCenterOffset
      // The button label comes from the universe string resource, given the 1-based universe
      // number.
      canvas.drawText(context.getString(R.string.universe, (index + 1)), centerX, centerY, paint)
      canvas.drawRect(rect, linePaint)
    }

    if (touchState == TouchState.MOVE) {
      // A found drop position wins over the raw finger cell minus the offset. isMove is true only
      // when a drop position exists, which selects the fill drawable over the stroke one.
      val index = dropIndex ?: dragCell?.let { it - dragOffset }
      index?.let { patchRenderer.draw(canvas, it, dragLength, dropIndex != null) }
    }
    // The selection box is drawn last, on top of the grid and the buttons.
    selectionRect?.let { rect ->
      canvas.drawRect(rect, selectionFillPaint)
      canvas.drawRect(rect, selectionStrokePaint)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    val gridLeft = paddingLeft
    val gridTop = paddingTop
    val gridRight = w - paddingRight
    // The grid may only reach gridHeightRatio of the view height. The strip below it holds the
    // universe buttons.
    val gridBottom = (h * gridHeightRatio).toInt()
    GridMath.fitInto(gridRect, gridLeft, gridTop, gridRight, gridBottom, ROWS, ROWS / 2)
    // For example, a 640-pixel-wide, 320-pixel-tall grid gives 20-pixel cells. With labelSizeRatio
    // 0.38, the text size is then 7.6.
    cellWidth = gridRect.width() / ROWS
    cellHeight = gridRect.height() / (ROWS / 2)
    labelX = cellWidth * 0.5f
    labelY = cellHeight * 0.5f
    val textSize = cellHeight * labelSizeRatio
    cellNumberPaint.textSize = textSize
    patchTextPaint.textSize = textSize
    channelTextPaint.textSize = textSize
    // With h = 1000 and gapRatio 0.06, spacing is 60, each button is 168 wide and 60 tall, and the
    // label size is 24. Two buttons in a 1080-wide view start at 372 and sit centred in the strip
    // below gridBottom.
    val spacing = h * gapRatio
    val width = 2.8f * spacing
    val rectHeight = spacing * 0.5f
    var left = (w - width * universeRects.size) * 0.5f
    val centerY = h - (h - gridBottom) * 0.5f
    val top = (centerY - rectHeight).toInt()
    val bottom = (centerY + rectHeight).toInt()
    universeRects.forEach { it.apply {
      this.left = left.toInt()
      this.top = top
      // left is accumulated as a float so the truncation error of each button does not build up
      // across the row.
      left += width
      right = left.toInt()
      this.bottom = bottom
    } }
    val textSize2 = spacing * universeLabelSizeRatio
    universeTextPaint.textSize = textSize2
    selectedUniverseTextPaint.textSize = textSize2
    universeRects.unionOfRects(gridBounds)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val x = event.x
    val y = event.y
    when (touchState) {
      TouchState.IDLE -> handleIdleTouch(event, x, y)
      TouchState.DOWN -> handleDownTouch(event, x, y)
      TouchState.MOVE -> handleMoveTouch(event, x, y)
      TouchState.SELECT -> handleSelectTouch(event, x, y)
      else -> {}
    }
    // Returning true claims the whole gesture, so later events reach this view after ACTION_DOWN.
    // Every event redraws the view.
    invalidate()
    return true
  }

  private inner class Slot {
    /**
     * A slot with no patch, or whose patch is missing from the snapshot, counts as free.
     */
    val isOccupied get() = index?.let { patchSnapshot.contains(patches.elementAt(it)) } ?: false
    var index : Int? = null
    var paint : Paint? = cellNumberPaint

    fun clear() {
      index = null
      paint = cellNumberPaint
    }
  }

  private interface PatchRenderer {
    fun draw(canvas: Canvas, index: Int, length: Int, isMove: Boolean)
  }

  /**
   * Fills the preview with moveFillDrawable when a drop position exists, or with
   * moveStrokeDrawable when it does not. The outline is drawn with movePaint.
   */
  private inner class DefaultPatchRenderer : PatchRenderer {
    override fun draw(canvas: Canvas, index: Int, length: Int, isMove: Boolean) {
      val drawable = if (isMove) moveFillDrawable else moveStrokeDrawable
      drawSpan(index, dragLength, canvas, drawable, movePaint)
    }
  }

  private val patchRenderer: PatchRenderer = DefaultPatchRenderer()

  private enum class TouchState {
    IDLE,
    DOWN,
    MOVE,
    SELECT,
  }

  companion object {
    private const val DEFAULT_COLOR = 0xFF888888 .toInt()
    /**
     * ROWS is the number of columns. The grid has ROWS / 2 = 16 rows, and 32 × 16 matches
     * SLOT_COUNT.
     */
    private const val ROWS = 32
    private const val SLOT_COUNT = 512
  }
}

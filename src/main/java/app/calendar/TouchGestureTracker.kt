/*
 * Turns a stream of MotionEvents into pan deltas and pinch-zoom ratios through a small state
 * machine. onTouchEvent hands each event to the handler for the current GestureState, and that
 * handler may switch to another state. One pointer going down starts a pan, a second starts a
 * zoom, and most other actions fall through to onCancel, which returns to INACTIVE. Each move
 * reports the change since the previous move and then re-anchors the start points, so listeners
 * receive increments rather than running totals.
 */
package app.calendar

import android.graphics.PointF
import android.view.MotionEvent
import app.calendar.ArithmeticUtils.distance

class TouchGestureTracker {
   /**
    * PAN reports both axes. PAN_PENDING waits until the finger passes touchSlop, then locks to
    * PAN_HORIZONTAL or PAN_VERTICAL, which each report only one axis.
    */
   enum class GestureState {
      INACTIVE,
      PAN,
      PAN_PENDING,
      PAN_VERTICAL,
      PAN_HORIZONTAL,
      ZOOM
   }

   private var state = GestureState.INACTIVE
   private var primaryPointerId = -1
   private var secondaryPointerId = -1
   private val downPoint = PointF()
   private val secondaryDownPoint = PointF()
   private val currentPoint = PointF()
   private val secondaryCurrentPoint = PointF()

   private var touchSlop = 10
   /**
    * Set by onCancel when a cancel is retained. The next event then re-anchors the current state
    * at that event's own position, so the first move after the cancel reports no jump.
    */
   private var transitionPending = false
   private var retainPendingOnCancel = false
   /**
    * Only when true does ACTION_DOWN enter PAN_PENDING instead of PAN.
    */
   private var pendingPanEnabled = false

   private var panListener: ((dx: Float, dy: Float) -> Unit)? = null
   private var zoomListener: ((down1: PointF, cur1: PointF, down2: PointF, cur2: PointF, ratio: Float) -> Unit)? = null

   private fun resetState() {
      state = GestureState.INACTIVE
   }

   private fun startState(newState: GestureState, ev: MotionEvent) {
      state = newState
      downPoint.x = ev.x
      downPoint.y = ev.y
      transitionPending = false
   }

   /**
    * Tracks, by ID, the pointers at index 0 and 1, whichever finger went down last.
    */
   private fun startZoom(ev: MotionEvent) {
      state = GestureState.ZOOM
      primaryPointerId = ev.getPointerId(0)
      downPoint.x = ev.getX(0)
      downPoint.y = ev.getY(0)
      secondaryPointerId = ev.getPointerId(1)
      secondaryDownPoint.x = ev.getX(1)
      secondaryDownPoint.y = ev.getY(1)
      transitionPending = false
   }

   /**
    * Looks the pointer up by ID because indexes shift as other fingers lift. A pointer missing
    * from the event reads as 0.
    */
   private fun getPointerX(ev: MotionEvent, pointerId: Int): Float {
      val index = ev.findPointerIndex(pointerId)
      return if (index >= 0) ev.getX(index) else 0f
   }

   private fun getPointerY(ev: MotionEvent, pointerId: Int): Float {
      val index = ev.findPointerIndex(pointerId)
      return if (index >= 0) ev.getY(index) else 0f
   }

   private fun onInactive(actionMasked: Int, ev: MotionEvent) {
      when (actionMasked) {
         MotionEvent.ACTION_DOWN -> if (pendingPanEnabled) {
            startState(GestureState.PAN_PENDING, ev)
         } else {
            startState(GestureState.PAN, ev)
         }
         MotionEvent.ACTION_POINTER_DOWN -> startZoom(ev)
      }
   }

   private fun onPanHorizontal(actionMasked: Int, ev: MotionEvent) {
      if (transitionPending) {
         startState(GestureState.PAN_HORIZONTAL, ev)
      }

      // Anything other than a move or a second finger, including ACTION_UP and ACTION_POINTER_UP,
      // ends the pan through onCancel.
      when (actionMasked) {
         MotionEvent.ACTION_MOVE -> {
            currentPoint.x = ev.x
            currentPoint.y = ev.y
            panListener?.invoke(currentPoint.x - downPoint.x, 0f)
            downPoint.x = currentPoint.x
            downPoint.y = currentPoint.y
         }
         MotionEvent.ACTION_POINTER_DOWN -> startZoom(ev)
         else -> onCancel(actionMasked)
      }
   }

   private fun onPanPending(actionMasked: Int, ev: MotionEvent) {
      if (transitionPending) {
         startState(GestureState.PAN_PENDING, ev)
      }

      when (actionMasked) {
         MotionEvent.ACTION_MOVE -> {
            currentPoint.x = ev.x
            currentPoint.y = ev.y
            // With touchSlop 10, a move of (6, 8) from the down point is exactly 10 away and,
            // since 6 is not above 8, locks vertical. startState re-anchors at this event, so the
            // slop distance itself is never reported.
            if (currentPoint.distance(downPoint) >= touchSlop) {
               if (Math.abs(currentPoint.x - downPoint.x) > Math.abs(currentPoint.y - downPoint.y)) {
                  startState(GestureState.PAN_HORIZONTAL, ev)
               } else {
                  startState(GestureState.PAN_VERTICAL, ev)
               }
            }
         }
         MotionEvent.ACTION_POINTER_DOWN -> startZoom(ev)
         else -> onCancel(actionMasked)
      }
   }

   private fun onPan(actionMasked: Int, ev: MotionEvent) {
      if (transitionPending) {
         startState(GestureState.PAN, ev)
      }

      when (actionMasked) {
         MotionEvent.ACTION_MOVE -> {
            currentPoint.x = ev.x
            currentPoint.y = ev.y
            // Reports the delta since the previous move: going from (100, 50) to (104, 47) reports
            // (4, -3), and (104, 47) becomes the new anchor.
            panListener?.invoke(currentPoint.x - downPoint.x, currentPoint.y - downPoint.y)
            downPoint.x = currentPoint.x
            downPoint.y = currentPoint.y
         }
         MotionEvent.ACTION_POINTER_DOWN -> startZoom(ev)
         else -> onCancel(actionMasked)
      }
   }

   private fun onPanVertical(actionMasked: Int, ev: MotionEvent) {
      if (transitionPending) {
         startState(GestureState.PAN_VERTICAL, ev)
      }

      when (actionMasked) {
         MotionEvent.ACTION_MOVE -> {
            currentPoint.x = ev.x
            currentPoint.y = ev.y
            panListener?.invoke(0f, currentPoint.y - downPoint.y)
            downPoint.x = currentPoint.x
            downPoint.y = currentPoint.y
         }
         MotionEvent.ACTION_POINTER_DOWN -> startZoom(ev)
         else -> onCancel(actionMasked)
      }
   }

   private fun onZoom(actionMasked: Int, ev: MotionEvent) {
      if (transitionPending) {
         startZoom(ev)
      }

      when (actionMasked) {
         MotionEvent.ACTION_MOVE -> {
            // Identify which pointers to follow, by looking at their IDs.
            if (ev.pointerCount >= 2) {
               currentPoint.x = getPointerX(ev, primaryPointerId)
               currentPoint.y = getPointerY(ev, primaryPointerId)
               secondaryCurrentPoint.x = getPointerX(ev, secondaryPointerId)
               secondaryCurrentPoint.y = getPointerY(ev, secondaryPointerId)
               // The ratio is measured against the previous move, not the first touch. Pointers
               // 100 px apart that spread to 150 give 1.5; a further spread from 150 to 165 gives
               // 1.1. The same PointF objects are overwritten right after this call, so a listener
               // must copy any it keeps.
               zoomListener?.invoke(
                     downPoint,
                     currentPoint,
                     secondaryDownPoint,
                     secondaryCurrentPoint,
                     currentPoint.distance(secondaryCurrentPoint) / downPoint.distance(
                           secondaryDownPoint))
               downPoint.x = currentPoint.x
               downPoint.y = currentPoint.y
               secondaryDownPoint.x = secondaryCurrentPoint.x
               secondaryDownPoint.y = secondaryCurrentPoint.y
            } else {
               // With fewer than two pointers the zoom ends, and the remaining finger is ignored
               // until a new ACTION_DOWN or ACTION_POINTER_DOWN.
               resetState()
            }
         }
         MotionEvent.ACTION_POINTER_DOWN -> {
            // Further pointers don't change the tracked pair.
         }
         else -> onCancel(actionMasked)
      }
   }

   /**
    * Only ACTION_CANCEL with retainPendingOnCancel set keeps the current state. Every other action
    * handed here resets to INACTIVE.
    */
   private fun onCancel(actionMasked: Int) {
      if (actionMasked == MotionEvent.ACTION_CANCEL) {
         if (retainPendingOnCancel) {
            transitionPending = true
         } else {
            resetState()
         }
      } else {
         resetState()
      }
   }

   fun onTouchEvent(ev: MotionEvent) {
      val actionMasked = ev.actionMasked
      when (state) {
         GestureState.INACTIVE -> onInactive(actionMasked, ev)
         GestureState.PAN -> onPan(actionMasked, ev)
         GestureState.PAN_PENDING -> onPanPending(actionMasked, ev)
         GestureState.PAN_VERTICAL -> onPanVertical(actionMasked, ev)
         GestureState.PAN_HORIZONTAL -> onPanHorizontal(actionMasked, ev)
         GestureState.ZOOM -> onZoom(actionMasked, ev)
      }
   }

   fun setRetainPendingOnCancel(retain: Boolean) {
      retainPendingOnCancel = retain
   }

   fun setPanListener(listener: ((dx: Float, dy: Float) -> Unit)?) {
      panListener = listener
   }

   fun setZoomListener(listener: ((down1: PointF, cur1: PointF, down2: PointF, cur2: PointF, ratio: Float) -> Unit)?) {
      zoomListener = listener
   }

   companion object
}

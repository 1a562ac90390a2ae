package app.calendar

import android.content.Context
import android.os.SystemClock
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import com.gartaro.arcolis.R
import java.util.LinkedList

/**
 * MultiClickDetector detects single taps and multi-clicks: taps that follow each other closely in
 * time and place.
 *
 * @param  context
 * *
 * @param  touchSlop The distance beyond which taps don't count as part of the same multi-click.
 * *
 * @param  tapListener Called on each single tap.
 */

class MultiClickDetector (
    context: Context,
    private val touchSlop: Int = context.resources.getDimensionPixelOffset(R.dimen.multiclick_distance_threshold),
    private var tapListener: OnSingleTapListener? = null)
                : View.OnClickListener{

   /**
    * Holds the newest tap first and keeps at most maxTapCount - 1 earlier taps.
    */
   private val recentTaps = LinkedList<TapRecord>()
   /** This contains the # of taps at which a click was registered and the appropriate callback.  */
   private val multiClickListeners = SparseArray<OnMultiClickListener>()
   /**
    * This value only grows, so the history stays sized for the largest count ever registered.
    */
   private var maxTapCount = 1
   private var lastDownTime: Long = 0
   private var downX = 0f
   private var downY = 0f

   /**
    * A recorded tap.
    *
    * @param  time
    * *
    * @param  x
    * *
    * @param  y
    */
   private class TapRecord(val time: Long, val x: Float, val y: Float) {

   }

   interface OnSingleTapListener {
      /**
       * Supplies info about a single tap.
       *
       * @param  source
       * *
       * @param  x
       * *
       * @param  y
       */
      fun onTap(source: View, x: Float, y: Float)
   }

   /**
    * A multi-click listener provides an interface for handling clicks. Each listener is registered
    * for a number of required clicks.
    */
   interface OnMultiClickListener {

      /**
       * This gets called when the user's clicks add up to a multi click.

       * @param  source The view the click came from.
       * *
       * @param  times The number of clicks that triggered this callback.
       * * @param  x The X position of the tap that made this call.
       * * @param  y The Y position of the tap that made this call.
       */
      fun onMultiClick(source: View, times: Int, x: Float, y: Float)
   }

   /**
    * Registers the listener for the given number of clicks, replacing any earlier one.
    *
    * @param  times The number of times the user has to click to trigger the listener.
    * * @param  listener OnMultiClickListener that gets called when times taps happen.
    */
   fun registerMultiClickListener(times: Int, listener: OnMultiClickListener) {
      multiClickListeners.put(times, listener)
      if (times > maxTapCount) maxTapCount = times
   }

   /**
    * Turns a short press that stays within touchSlop into a tap.
    *
    * @param  source The View that this event originated from.
    * *
    * @param  ev The Touch event data.
    */
   fun handleTouch(source: View, ev: MotionEvent) {
      val currT = SystemClock.elapsedRealtime()
      val x = ev.x
      val y = ev.y

      when (ev.actionMasked) {
         MotionEvent.ACTION_DOWN -> {
            lastDownTime = currT
            downX = x; downY= y
         }

         MotionEvent.ACTION_UP -> {
            // A press lasting 200 ms or longer, or moving beyond touchSlop pixels, is not a tap.
            // Times are taken from elapsedRealtime when the event is handled, not from the event.
            if (currT - lastDownTime < 200
                  && MathUtils.distance(downX, downY, x, y)  <= touchSlop) {
               tapListener?.onTap(source, x, y)
               handleTap(source, currT, x, y)
            }

         }
      }

   }

   /**
    * Matches this tap against the recent ones and notifies every multi-click listener whose
    * count is reached.
    *
    * @param  src The view the click came from.
    * *
    * @param  time The time of this tap.
    * *
    * @param  lastX
    * *
    * @param  lastY
    */
   private fun handleTap(src: View, time: Long, lastX: Float, lastY: Float) {
      var prevX = lastX
      var prevY = lastY

      var shouldReset = false
      var chainClose = true
      for ((i, tapRecord) in recentTaps.withIndex()) {
         // Entry i lies i + 1 taps back, so matching it completes i + 2 taps. The window grows by
         // 200 ms per tap, so three taps must fall under 600 ms from the oldest. Distance is
         // checked between each recorded tap and the tap after it.
         val tapCount = i+2
         val listener = multiClickListeners.get(tapCount)
         chainClose = chainClose && MathUtils.distance(tapRecord.x, tapRecord.y, prevX, prevY) <= touchSlop
         // The tap must be recent enough for this tap count, and every tap in the chain close to the tap after it.
         if (listener != null
               && time - tapRecord.time < 200 * tapCount
               && chainClose) {
            listener.onMultiClick(src, tapCount, lastX, lastY)
            // Any match clears the history. Once a two-tap listener fires, a third tap starts a
            // new sequence instead of reaching a three-tap listener.
            shouldReset = true
         }
         prevX = tapRecord.x
         prevY = tapRecord.y
      }
      if (shouldReset) {
         reset()
      } else {
         recentTaps.addFirst(TapRecord(time, lastX, lastY))
         // Keep only as many taps as the largest registered count needs.
         while (recentTaps.size > maxTapCount - 1) recentTaps.removeLast()
      }
   }

   fun reset() {
      recentTaps.clear()
   }

   /**
    * Counts a click as a tap without a position.
    *
    * @param  source The view the click came from.
    */
   override fun onClick(source: View) {
      // Every click records (-1, -1), so clicks always pass the distance check against each other.
      handleTap(source, SystemClock.elapsedRealtime(), -1f, -1f)
   }

   companion object
}

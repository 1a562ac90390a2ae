package app.calendar

import app.calendar.ArithmeticUtils.roundToStep

/**
 * Picks a grid spacing from the steps 0 until maxSteps, plus the alpha at which the next step's
 * lines fade in.
 */
abstract class ZoomSteps(
   /** The number of possible zoom steps. */
   private  val maxSteps: Int,
   /** A function that returns the spacing, in internal units, for the given zoom step. */
   private val internalSpacingFunction: (Int) -> Number,
   /** The interval we're fading from, in pixels. */
   private val fadeStart: Float,
   /** The interval we're fading to this spacing, in pixels. */
   private val fadeEnd: Float) {
   /** This zoom's step. */
   var step = 1f
         private set
   /** The finest spacing, in internal units, that we're currently allowing. */
   var internalSpacing = 1f
         private set
   /** The interval in pixels that the finest spacing we're currently allowing would be. */
   var pixelSpacing = 1f
         private set
   /** The inverse of internalSpacing. */
   private var inverseInternalSpacing = 1f
   /**
    * Returns the alpha of grid lines at the given internal coordinate: fully opaque on multiples
    * of `step`, the fading alpha elsewhere.
    *
    * @param  coordinate The coord to get the alpha of.
    * @return The alpha, 0..255.
    */
   fun alphaFor(coordinate: Float): Int {
      var result: Int
      // This is an exact float remainder, so a coordinate that misses a multiple of step by
      // rounding error gets the fading alpha.
      if (coordinate % step == 0f) {
         result = 255
      } else {
         result = alpha
      }
      return result
   }

   /** alpha of fading lines */
   var alpha: Int = 0
         private set
   /**
    * Rounds a coordinate (in internal units) to the nearest multiple of `internalSpacing`.
    *
    * @param  coordinate An x or y coordinate, in our internal coordinates.
    * @return The coordinate snapped to the current spacing.
    */
   fun snapToStep(coordinate: Float): Float {
      return roundToStep(coordinate, internalSpacing)
   }

   /**
    * Picks the first spacing that is wider than fadeStart pixels, and the fade toward the next
    * step.
    *
    * @param  internalToPixelConversionFunction Converts internal units to pixels.
    */
   fun recalculate(internalToPixelConversionFunction: (Float) -> Number) {
      var i = 0
      internalSpacing = internalSpacingFunction(i).toFloat()
      var more: Float = internalToPixelConversionFunction(internalSpacing).toFloat()
      pixelSpacing = more
      // If no step is wider than fadeStart pixels, the loop stops with the last step, maxSteps -
      // 1, selected.
      while (!(more > fadeStart)) {
         i++
         if (i >= maxSteps) break
         internalSpacing = internalSpacingFunction(i).toFloat()
         more = internalToPixelConversionFunction(internalSpacing).toFloat()
         pixelSpacing = more
      }
      // Below fadeEnd pixels the next step fades in, unless this is already the last step.
      if (more < fadeEnd && i < maxSteps - 1) {
         step = internalSpacingFunction(i + 1).toFloat()
         // Here pixelSpacing lies between fadeStart and fadeEnd, so alpha runs from 0 to 255
         // across that band. With fadeStart 10 and fadeEnd 30, a spacing of 20 pixels gives 127.
         alpha = MathUtils.remap(0f, fadeStart, 255f, fadeEnd, pixelSpacing).toInt()
      } else {
         step = internalSpacing
      }
      inverseInternalSpacing = 1 / internalSpacing
   }

   companion object
}

package app.calendar

// Float math helpers: interpolation, distances and a permutation table lookup.
object MathUtils {

    /**
     * Read only through permutation(), which wraps indices of size or more back into the table.
     */
    private val PERMUTATION =
         intArrayOf(170, 331, 13, 453, 24, 112, 459, 171, 139, 44, 166, 221, 1, 289, 94, 264, 460, 83, 450, 48, 376, 227,
               15, 193, 295, 97, 492, 432, 358, 223, 136, 168, 186, 213, 473, 391, 68, 281, 300, 162, 53, 241, 349,
               240, 477, 236, 267, 308, 506, 362, 329, 216, 440, 401, 437, 143, 7, 365, 480, 469, 449, 228, 410, 328,
               501, 63, 218, 72, 463, 254, 282, 344, 60, 510, 441, 35, 405, 354, 22, 150, 132, 321, 159, 475, 74, 212,
               325, 103, 126, 217, 161, 297, 86, 424, 428, 18, 491, 411, 39, 357, 69, 50, 387, 76, 105, 261, 114, 113,
               505, 249, 79, 88, 498, 127, 121, 131, 298, 342, 485, 203, 99, 429, 41, 330, 73, 272, 189, 394, 415, 353,
               16, 100, 220, 323, 67, 233, 372, 51, 153, 487, 80, 194, 211, 109, 84, 208, 52, 258, 8, 334, 367, 375, 19,
               338, 350, 27, 5, 417, 381, 497, 307, 326, 37, 494, 237, 31, 196, 283, 222, 142, 230, 244, 312, 435, 421,
               262, 157, 192, 280, 56, 219, 388, 185, 274, 195, 398, 40, 511, 232, 378, 64, 169, 364, 133, 299, 318,
               269, 198, 279, 479, 359, 404, 420, 26, 125, 464, 287, 158, 55, 333, 426, 509, 374, 226, 163, 118, 224,
               304, 129, 454, 62, 495, 33, 315, 147, 104, 341, 399, 319, 500, 42, 347, 457, 368, 507, 465, 65, 148,
               172, 200, 483, 455, 229, 352, 184, 265, 191, 496, 91, 447, 155, 361, 384, 251, 276, 385, 183, 154, 382,
               389, 467, 427, 122, 175, 242, 366, 197, 21, 152, 160, 188, 107, 503, 87, 179, 207, 36, 452, 59, 124, 10,
               290, 337, 120, 225, 339, 259, 137, 130, 386, 201, 190, 144, 245, 119, 260, 6, 406, 4, 43, 66, 373, 61,
               210, 246, 466, 115, 296, 324, 488, 445, 313, 110, 275, 461, 472, 468, 29, 316, 438, 46, 199, 392, 442,
               363, 187, 71, 178, 414, 292, 146, 90, 81, 89, 302, 177, 305, 489, 303, 164, 93, 235, 371, 379, 301, 57,
               30, 436, 70, 397, 156, 234, 317, 291, 202, 181, 92, 327, 348, 263, 434, 102, 286, 451, 474, 322, 3, 340,
               111, 250, 481, 167, 380, 407, 204, 446, 123, 49, 134, 141, 470, 238, 116, 209, 416, 149, 47, 493, 356,
               14, 138, 430, 422, 75, 502, 343, 174, 270, 395, 377, 458, 409, 370, 412, 98, 252, 273, 311, 58, 476,
               294, 82, 165, 419, 360, 285, 351, 54, 423, 2, 0, 499, 504, 17, 306, 508, 108, 117, 214, 23, 443, 12, 151,
               239, 293, 462, 106, 34, 85, 9, 288, 393, 135, 268, 456, 32, 277, 320, 38, 25, 11, 332, 433, 248, 255, 256,
               345, 418, 182, 346, 101, 314, 413, 231, 266, 176, 206, 402, 335, 444, 490, 271, 145, 482, 478, 448, 403,
               77, 45, 471, 28, 408, 95, 215, 140, 336, 173, 369, 400, 396, 247, 257, 383, 355, 78, 205, 180, 284, 20,
               390, 439, 310, 243, 431, 253, 128, 486, 96, 425, 309, 278, 484)

    /**
     * @param  xLeg One leg of the triangle.
     * *
     * @param  yLeg The other leg of the triangle.
     * *
     * @return The length of the hypotenuse of a triangle.
     */
    fun hypot(xLeg: Float, yLeg: Float): Float {
        // Each square is computed in Float, and only the sum is widened to Double. For example,
        // hypot(3f, 4f) is 5f.
        return Math.sqrt((xLeg * xLeg).toDouble() + yLeg * yLeg).toFloat()
    }

    /**
     * Returns the ratio |newDist / oldDist| clamped to min .. max. When oldDist is about 0, the
     * ratio is taken as 1 (no change) before clamping.
     *
     * @param  oldDist The distance we scale from.
     * *
     * @param  newDist The distance we scale to.
     * *
     * @param  min Minimum scale result.
     * *
     * @param  max Maximum scale result.
     * *
     * @return A valid scale factor.
     */
    fun scaledRatio(oldDist: Float, newDist: Float, min: Float, max: Float): Float {
        // A zero oldDist would otherwise give Infinity or NaN. scaledRatio(0f, 50f, 0.5f, 2f) is
        // 1f, and scaledRatio(10f, 40f, 0.5f, 2f) clamps 4 down to 2f.
        val ratio = if (Math.abs(oldDist) < 0.00001f)
            1f         // Default to no change if no scale is provided.
        else
            Math.abs(newDist / oldDist)
        // coerceIn throws IllegalArgumentException when min is greater than max.
        return ratio.coerceIn(min, max)
    }

    /**
     * @param  a
     * *
     * @return a * a
     */
    fun square(a: Float): Float {
        return a * a
    }

    /** Whether the absolute difference between a and b is no more than c.  */
    fun isWithinDistance(a: Float, b: Float, c: Float): Boolean {
        return absDiff(a, b) <= c
    }

    /**
     * @param  a
     * *
     * @return a * a * a
     */
    fun cube(a: Float): Float {
        return a * a * a
    }

    /**
     * @param  a
     * *
     * @param  b
     * *
     * @return |a - b|
     */
    fun absDiff(a: Float, b: Float): Float {
        return Math.abs(b - a)
    }

    /** Like absDiff, but with ints. */
    fun absDiff(a: Int, b: Int): Int {
        // b - a is not widened, so it wraps when the difference leaves the Int range.
        return Math.abs(b - a)
    }

    /** Like absDiff, but with longs.  */
    fun absDiff(a: Long, b: Long): Long {
        return Math.abs(b - a)
    }

    /**
     * Returns the distance between points A (x1, y1) and B (x2, y2).
     *
     * @param  x1
     * *
     * @param  y1
     * *
     * @param  x2
     * *
     * @param  y2
     * *
     * @return The distance between the given points.
     */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return MathUtils.hypot(x1 - x2, y1 - y2)
    }

    /**
     * Slightly nicer than having to break apart the points. Calls
     * distance(), passing position0.positionX, position0.positionY, etc.
     *
     * @param  position0
     * *
     * @param  position1
     * *
     * @return The distance between the points.
     */
    fun distanceBetween(position0: Point2D, position1: Point2D): Float {
        return distance(position0.positionX, position0.positionY, position1.positionX, position1.positionY)
    }

    /**
     * Looks up the permutation table at `value` scaled by the table's size.
     *
     * @param  value
     * *
     * @return One of the values stored in MathUtils.PERMUTATION.
     */
    fun permutationAt(value: Float): Int {
        // toInt truncates toward zero. A negative value gives a negative index, which permutation
        // does not wrap.
        return permutation((value * MathUtils.PERMUTATION.size).toInt())
    }

    /** Returns the permutation table entry at the index, wrapped to the table's size. */
    fun permutation(permutationIndex: Int): Int {
        // Kotlin's % keeps the dividend's sign, so a negative index stays negative and throws
        // ArrayIndexOutOfBoundsException.
        return MathUtils.PERMUTATION[permutationIndex % MathUtils.PERMUTATION.size]
    }

    /**
     * Calculates a number between two numbers at a specific increment. The t parameter is the
     * amount to interpolate between the two values, where 0.0 is equal to the first point, 0.5 the
     * middle, 1.0 equal to the second point, etc. Values of t outside 0 .. 1 extrapolate.
     *
     * @param  start Range start
     * @param  end Range end; returned when `t` is 1.
     * *
     * @param  t Percent into the range to return a value for.
     * @return The interpolated value.
     */
    fun lerp(start: Float, end: Float, t: Float): Float {
        return start + t * (end - start)
    }

    /**
     * An easing function that, given `amount` percent, produces a value in start..end.
     * Note that ease(start, end, amount, 1F) behaves identically to `lerp(start, end, amount)`,
     * and easeLevel 0 jumps from start to end at the midpoint.
     *
     * @param  start       Range start
     * *
     * @param  end         Range end
     * *
     * @param  amount      Percent into the range to return a value for; raw percent values (0..1)
     * *
     * @param  easeLevel   Any nonnegative number. 1 is linear, larger values give increasingly
     * *                     pronounced ease-in/-out effects.
     * * @return             The interpolated value
     */
    fun ease(start: Float, end: Float, amount: Float, easeLevel: Float): Float {
        var result = start
        if (easeLevel == 0f) {
            // An amount of exactly 0.5 already returns end.
            if (amount >= 0.5) {
                result = end
            } else {
                result = start
            }
        } else if (easeLevel == 1f) {
            result = MathUtils.lerp(start, end, amount)
        } else {
            // Power curve mirrored around the midpoint.
            val easeLevelDouble = easeLevel.toDouble()
            // Scales the curve so it meets 0 and 1 at amount 0 and 1. With easeLevel 2 the
            // multiplier is 2, so amount 0.75 eases to 0.5 + 2 * 0.25² = 0.625.
            val easeMultiplier = Math.pow(0.5, 1 - easeLevelDouble)
            var eased = 0.5
            // An amount of exactly 0.5 matches neither branch and stays at the midpoint.
            if (amount > 0.5f) {
                eased = 0.5 + easeMultiplier * Math.pow(amount - 0.5, easeLevelDouble)
            } else if (amount < 0.5f) {
                // Mirrors the upper branch: amount 0.25 at easeLevel 2 gives 0.375.
                eased = 0.5 - easeMultiplier * Math.pow(0.5 - amount, easeLevelDouble)
            }
            result = MathUtils.lerp(start, end, eased.toFloat())
        }
        return result
    }

    /**
     * Takes a value that lies in the range inMin .. inMax and maps it to the corresponding value in
     * the range outMin .. outMax. Values outside the in-range are not clamped.
     *
     * @param  outMin
     * *
     * @param  inMin
     * *
     * @param  outMax
     * *
     * @param  inMax
     * *
     * @param  value
     * * @return value, remapped from the in-range to the out-range.
     */
    fun remap(outMin: Float, inMin: Float, outMax: Float, inMax: Float, value: Float): Float {
        // Example: remap(0f, 10f, 100f, 20f, 15f) is 50f. If inMin equals inMax, the division
        // gives Infinity or NaN rather than an exception.
        return MathUtils.lerp(outMin, outMax, MathUtils.inverseLerp(inMin, inMax, value))
    }

    /**
     * @param  start
     * *
     * @param  end
     * *
     * @param  ratio
     * *
     * @return Like lerp(a, b, percent), but with whole numbers.
     */
    fun lerpInt(start: Int, end: Int, ratio: Float): Int {
        // toInt truncates toward zero. lerpInt(0, 10, 0.25f) is 2, and lerpInt(10, 0, 0.25f) is 8.
        return start + (ratio * (end - start)).toInt()
    }

    /**
     * @param  start
     * *
     * @param  end
     * *
     * @param  percent
     * *
     * @return Like lerp(a, b, percent), but with longs.
     */
    fun lerpLong(start: Long, end: Long, percent: Float): Long {
        return start + (percent * (end - start)).toLong()
    }

    /**
     * Like lerp(a, b, percent), but derives the percent from times, clamped to 0 .. 1.
     *
     * @param  startValue The value returned at or before startTime.
     * * @param  startTime The time corresponding to a percentage of 0.
     * * @param  endValue The value returned at or after endTime.
     * * @param  endTime The time corresponding to a percentage of 1.
     * * @param  time Time corresponding to the returned value.
     * * @return Our time-scaled value between startValue and endValue.
     */
    fun lerpByTime(startValue: Float, startTime: Long, endValue: Float, endTime: Long, time: Long): Float {
        // Times are converted to Float, which is exact only up to 2^24, so large nearby times can
        // round to the same value. If startTime equals endTime, the result is startValue or
        // endValue, or NaN when time is equal too.
        return MathUtils.lerp(startValue, endValue,
              MathUtils.inverseLerpClamped(startTime.toFloat(), endTime.toFloat(), time.toFloat()))
    }

    /** Whether n is odd.  */
    fun isOdd(n: Int): Boolean {
        // Masking the low bit also works for negative n, where n % 2 would be -1.
        return n and 1 == 1
    }

    /**
     * Calculates the smallest natural number that is a common multiple of numberA and numberB.
     * Returns the number itself if both are equal, and otherwise 1 if either number is below 1.
     *
     * @param  numberA
     * *
     * @param  numberB
     * *
     * @return The least common multiple.
     */
    fun leastCommonMultiple(numberA: Int, numberB: Int): Int {
        // The equality check runs first, so equal inputs return themselves even when below 1. For
        // example, (0, 0) gives 0.
        if (numberA == numberB)
            return numberA
        if (numberA < 1 || numberB < 1)
            return 1
        val numberMin = Math.min(numberA, numberB)
        val numberMax = Math.max(numberA, numberB)
        var numberMaxMultiple = numberMax
        // Steps through multiples of the larger number. For (4, 6) it tries 6, then 12, and
        // returns 12. The Int sum wraps on overflow.
        while (numberMaxMultiple % numberMin != 0)
            numberMaxMultiple += numberMax
        return numberMaxMultiple
    }

    /** Like Math.min, but with 3 arguments.  */
    fun minInt3(a: Int, b: Int, c: Int): Int {
        return Math.min(Math.min(a, b), c)
    }

    /** Like minInt3, but with longs.  */
    fun minLong3(a: Long, b: Long, c: Long): Long {
        return Math.min(Math.min(a, b), c)
    }

    /**
     * Checks whether (xCheck, yCheck) falls within a circle described by a centerpoint at (xCenter,
     * yCenter) and a radius, without taking a square root.
     *
     * @param  xCenter The circle's x coordinate
     * *
     * @param  yCenter The circle's y coordinate
     * *
     * @param  xCheck The x coordinate of the point we're checking for containment against the circle
     * *
     * @param  yCheck The y coordinate of the point we're checking for containment against the circle
     * *
     * @param  radius The radius of the circle
     * *
     * @return Whether the point resides in the circle
     */
    fun isWithinRadius(xCenter: Float, yCenter: Float, xCheck: Float, yCheck: Float, radius: Float): Boolean {
        // Comparing squared lengths avoids the root. A negative radius acts like its absolute
        // value, and points on the circle count as inside.
        return MathUtils.square(xCheck - xCenter) + MathUtils.square(yCheck - yCenter) <= MathUtils.square(radius)
    }

    /**
     * Example: inverseLerp(10f, 20f, 15f) is 0.5f. Equal bounds give Infinity or NaN.
     */
    fun inverseLerp(outMin: Float, outMax: Float, percent: Float): Float {
        return (percent - outMin) / (outMax - outMin)
    }

    fun inverseLerpInt(outMin: Int, outMax: Int, percent: Int): Float {
        // The subtraction runs in Int, and the division in Float, so equal bounds give Infinity or
        // NaN rather than an ArithmeticException.
        return (percent - outMin).toFloat() / (outMax - outMin)
    }

    fun inverseLerpLong(outMin: Long, outMax: Long, percent: Long): Float {
        return (percent - outMin).toFloat() / (outMax - outMin)
    }

    fun inverseLerpClamped(outMin: Float, outMax: Float, percent: Float): Float {
        // NaN fails both comparisons and is returned unclamped.
        var outPercent = inverseLerp(outMin, outMax, percent)
        if (outPercent < 0f) {
            outPercent = 0f
        } else if (outPercent > 1f) {
            outPercent = 1f
        }
        return outPercent
    }

    fun inverseLerpClampedLong(outMin: Long, outMax: Long, percent: Long): Float {
        var outPercent = inverseLerpLong(outMin, outMax, percent)
        if (outPercent < 0f) {
            outPercent = 0f
        } else if (outPercent > 1f) {
            outPercent = 1f
        }
        return outPercent
    }

    /** Truncates f toward zero, then moves it half a unit away from zero (up when f >= 0). */
    fun roundHalfAwayFromZero(f: Float): Float {
        // The result always ends in .5. Both 2.3f and 2.9f give 2.5f, -2.3f gives -2.5f, and 0f
        // gives 0.5f.
        val whole = f.toInt().toFloat()
        return if (f >= 0f) whole + 0.5f else whole - 0.5f
    }
}

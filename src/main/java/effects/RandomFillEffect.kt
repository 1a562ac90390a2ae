/*
 * Fills a 100×100 pixel buffer with rectangular cells that switch from one colour to the next in a
 * fixed scattered order as the animation ratio advances. The buffer is then copied into the matrix
 * bitmap. updateTimes picks the cell size from the two parameters and builds order, the list of
 * each cell's top-left pixel index sorted by MathUtils.permutation. drawFrame walks that order,
 * giving the first cells the next colour and the rest the current one. frame rotates where the
 * walk starts, and lastTime detects restarts.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import app.calendar.ArgbEvaluator
import app.calendar.ArithmeticUtils
import app.calendar.MathUtils
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll
import colour.Color2

class RandomFillEffect : MatrixEffect {
    constructor(id: Long, name: String, level: Float, paramStringValues: Array<String>) : this(
        id, name, level, createParams(
            paramStringValues.getOrNull(0),
            paramStringValues.getOrNull(1)
        )
    )

    constructor(
        id: Long,
        name: String,
        level: Float,
        parameters: List<Parameter>?
    ) : super(id, EffectType.MATRIX_RANDOM_FILL, name, level, parameters) {
        updateTimes()
    }
    
    override fun copy(): RandomFillEffect {
        return RandomFillEffect(
            id,
            name,
            level,
            parameters?.copyAll()
        ).also {
            it.copyTimingFrom(this)
        }
    }

    companion object {
        private fun buildParams(cellWidth: Int, cellHeight: Int): MutableList<Parameter> {
            return mutableListOf(
                IntParameter(
                    ArcolisDesignerApplication.instance.getString(R.string.Width),
                    value = cellWidth
                ),
                IntParameter(
                    ArcolisDesignerApplication.instance.getString(R.string.Height),
                    value = cellHeight
                )
            )
        }

        fun createParams(
            cellWidth: String? = null,
            cellHeight: String? = null
        ): List<Parameter> {
            return buildParams(
                IntParameter.parseIntOrDefault(cellWidth, 0),
                IntParameter.parseIntOrDefault(cellHeight, 0)
            )
        }
    }

    private var frame = 0
    /**
     * These starting values describe 10000 cells of 1×1; updateTimes, called from the constructor,
     * replaces them.
     */
    private var cellCount = 10000
    private var cellWidth = 1
    private var cellHeight = 1
    private var lastTime = 0L

    /**
     * Row-major 100×100 buffer with a row stride of 100, rewritten in full each frame.
     */
    private val pixels = IntArray(10000)
    private var order:IntArray = IntArray(10000) { it }.sortedWith(PixelOrderTieComparator()).toIntArray()

    private class PixelOrderTieComparator() : Comparator<Int> {
        override fun compare(p1: Int, p2: Int): Int {
            return compareValues(
                MathUtils.permutation(p1),
                MathUtils.permutation(p2)
            )
        }
    }
    
    private class PixelOrderComparator : Comparator<Int> {
        override fun compare(p1: Int, p2: Int): Int {
            return compareValues(
                MathUtils.permutation(p1),
                MathUtils.permutation(p2)
            )
        }
    }

    /**
     * Writes one cellWidth × cellHeight block whose top-left pixel index is cellOffset. Nothing
     * wraps or is bounds-checked, so the offset must leave the block inside the buffer; the
     * offsets built in updateTimes keep to that.
     */
    private fun fillBlock(buf:IntArray, cellOffset:Int, color:Int) {
        val rowLen = cellWidth
        for (row in 0 until cellHeight) {
            val rowOffset = row*100
            for (x in 0 until rowLen) {
                buf[rowOffset+cellOffset+x] = color
            }
        }
    }

    override fun updateTimes() {
        super.updateTimes()
        val rowLen = 100
        // The grid below divides 100 by both cell sizes using integer division.
        val cellW = ArithmeticUtils.findDivisorNear(
            100,
            interpolatePercent(0, 1, 10, 0)
        )
        cellWidth = cellW
        cellHeight = ArithmeticUtils.findDivisorNear(
            100,
            interpolatePercent(1, 1, 10, 0)
        )

        // For example, 5×4 cells give 10000 / 20 = 500 cells, 20 per row.
        val maxCellCount = rowLen * 100 / (cellW * cellHeight)
        cellCount = maxCellCount
        // In the 5×4 case, cell i lies in grid row i / 20 and column i % 20, so its top-left pixel
        // is row × 400 + column × 5; cell 21 maps to 405. Sorting by permutation values makes the
        // fill order depend only on these offsets.
        order = IntArray(maxCellCount) {(it / (rowLen/cellW))*(cellHeight*100) + (it % (rowLen/cellW))*cellW }.sortedWith(PixelOrderComparator()).toIntArray()
    }

    override fun drawFrame(
        elapsedTime: Long,
        deltaTRatio: Float,
        matrix: Bitmap,
        canvas: Canvas
    ) {
        // The ratio is split into colourCount slots. The integer part picks the current colour,
        // and the fraction sets how many cells already show the next colour. Three colours at
        // ratio 0.5 give slot 1.5: current colour 1, next colour 2, and half of cellCount
        // switched.
        val colourFraction = deltaTRatio * colourCount
        val currentColour = getColour(colourFraction.toInt()).argb()
        val nextColour = getColour(colourFraction.toInt() + 1).argb()
        val colourThreshold = (cellCount * (colourFraction - colourFraction.toInt())).toInt()
        // Time went backwards (animation restarted): shift where the fill order starts
        if (elapsedTime < lastTime) {
            frame += 409
        }
        // Both loops share one rotated start in order, so the next colour spreads along the fixed
        // order and every cell is written once per frame.
        for (i in 0 until colourThreshold) {
            fillBlock(pixels, order[(frame+i)%cellCount], nextColour)
        }
        for (i in colourThreshold until cellCount) {
            fillBlock(pixels, order[(frame+i)%cellCount], currentColour)
        }
        // The result goes straight into the matrix bitmap; the canvas is not drawn on.
        matrix.setPixels(pixels, 0, 100, 0, 0, 100, 100)
        lastTime = elapsedTime
    }

    override val defaultColours: ArrayList<Color2>
        get() {
            return arrayListOf(ArgbEvaluator.primaryColour(), ArgbEvaluator.quaternaryColour(), ArgbEvaluator.quinaryColour())
        }
}

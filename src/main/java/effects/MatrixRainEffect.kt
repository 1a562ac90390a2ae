/*
 * Animates falling drops on a 100-unit canvas. Each drop is a solid rectangular head with a
 * gradient trail above it, moving down a fixed column. updateTimes derives drop size and trail
 * length from the parameters and rebuilds the drop array when the count changes. drawFrame places
 * every drop using the shared animation ratio plus that drop's own offset. Colour 0 is the
 * background, and colours 1 onward are shared among the drops.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import app.calendar.ArgbEvaluator
import app.calendar.MathUtils
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import effect.EffectType
import effect.IntParameter
import effect.Parameter
import effect.copyAll
import colour.Color2
import kotlin.random.Random

class MatrixRainEffect : MatrixEffect {
    constructor(id: Long, name:String, level: Float, paramStringValues:Array<String>) : this(
        id, name, level, createParams(
            paramStringValues.getOrNull(0),
            paramStringValues.getOrNull(1),
            paramStringValues.getOrNull(2),
            paramStringValues.getOrNull(3))
    )

    constructor(
        id: Long,
        name: String,
        level: Float,
        parameters: List<Parameter>?
    ) : super(id, EffectType.MATRIX_RAIN, name, level, parameters) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        trailPaint.style = Paint.Style.FILL
        // SRC_ATOP keeps the destination's alpha, so trails only tint pixels that the background
        // fill already covers.
        trailPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        trailPaint.isAntiAlias = true
        updateTimes()
    }
    
    override fun copy(): MatrixRainEffect {
        return MatrixRainEffect(id, name, level, parameters?.copyAll()).also {
            it.copyTimingFrom(this)
        }
    }

    companion object {
        /**
         * The list order fixes the indices the getters read: speed reads 0 (labelled Width),
         * trailWidth reads 1 (Height), dropCount reads 2 (Number) and trailRatio reads 3 (Trail
         * size).
         */
        private fun buildParams(width: Int, height: Int, number: Int, trailsize: Int): MutableList<Parameter> {
            return mutableListOf(
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Width), value = width),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Height), value = height),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Number), value = number),
                IntParameter(ArcolisDesignerApplication.instance.getString(R.string.Trail_size), value = trailsize)
            )
        }

        fun createParams(
            width: String? = null,
            height: String? = null,
            number: String? = null,
            trailsize: String? = null
        ): List<Parameter> {
            return buildParams(
                IntParameter.parseIntOrDefault(width, 10),
                IntParameter.parseIntOrDefault(height, 50),
                IntParameter.parseIntOrDefault(number, 100),
                IntParameter.parseIntOrDefault(trailsize, 100)
            )
        }
    }

    /**
     * A drop's horizontal column (0 to 99) and phase offset in [0, 1). Both default to random
     * values, but updateTimes passes an explicit column.
     */
    class RainDrop(val column: Int =Random.nextInt(100),
                   var offset:Float=Random.nextFloat(),
                   val colorIndex:Int)
    
    private val trailWidth:Float
        get() {
            return getPercentFraction(1, 50)
        }

    private val dropCount:Float
        get() {
            return getPercentFraction(2, 100)
        }

    private val trailRatio:Float
        get() {
            return getPercentFraction(3, 100)
        }

    private val speed:Float
        get() {
            return getPercentFraction(0, 10)
        }

    private var dropWidth : Int = 1
    private var dropHeight : Int = 1
    private var trailLength: Int = 0
    private var drops = arrayOf<RainDrop>()

    private val fillPaint = Paint()
    private val trailPaint = Paint()

    override fun updateTimes() {
        super.updateTimes()
        // Colour 0 is the background, so only colourCount - 1 colours carry drops.
        val colorcount = colourCount -1
        // Each drop colour gets between 1 and 50 drops. For example, 10 per colour with two drop
        // colours gives 20 drops.
        val newDropCount = MathUtils.lerpInt(1, 50, dropCount)*colorcount

        // The array is replaced only when the count changes, so drops keep their random offsets
        // through edits that leave the count alone. With no drop colours, the old array is kept.
        if (drops.size!=newDropCount && colorcount>0) {
            // Columns are spread evenly and colours cycle. For example, 20 drops sit at columns 0,
            // 5, …, 95 and alternate between colour indices 1 and 2.
            drops = Array(newDropCount) {i -> RainDrop(column = i*100/newDropCount, colorIndex = i % colorcount +1)}
        }

        // Both sizes span 1 to 20 units, with toInt truncating.
        dropWidth = (MathUtils.lerp(0.01f, 0.2f, speed)*100).toInt()
        dropHeight = (MathUtils.lerp(0.01f, 0.2f, trailWidth)*100).toInt()
        // Trail length is a fraction of the head height; height 10 with ratio 0.5 gives 5.
        trailLength = (dropHeight*trailRatio).toInt()
    }

    override val defaultColours: ArrayList<Color2>
        get() {
            return arrayListOf(ArgbEvaluator.primaryColour(), ArgbEvaluator.tertiaryColour())
        }

    override fun drawFrame(
        elapsedTime: Long,
        deltaTRatio: Float,
        matrix: Bitmap,
        canvas: Canvas
    ) {
        canvas.drawColor(getColour(0).argb())

        drops.forEach {
            val color = getColour(it.colorIndex)
            val drawcolor = color.argb()
            val trailcolor = color.altArgb()
            fillPaint.color = drawcolor
            // Each cycle spans 100 + dropHeight + trailLength. It starts with the head just above
            // the top, at position -dropHeight, and ends with the trail just below the bottom. For
            // example, height 10 and trail 5 run position from -10 to 105.
            val position = ((deltaTRatio+it.offset) % 1.0f)*(100+dropHeight+trailLength)-dropHeight
            canvas.drawRect(it.column.toFloat(), position, (it.column+dropWidth).toFloat(), position+dropHeight, fillPaint)
            // The trail fades vertically from the alt colour at its top to the drop colour and
            // overlaps the head by one unit. A new gradient is built for every drop on every
            // frame.
            trailPaint.shader = LinearGradient(it.column.toFloat(), position-trailLength, it.column.toFloat(), position+1, trailcolor, drawcolor, Shader.TileMode.CLAMP)
            canvas.drawRect(it.column.toFloat(), position-trailLength, (it.column+dropWidth).toFloat(), position+1, trailPaint)
        }
    }
}

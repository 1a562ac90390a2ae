/*
 * Gives matrix effects a shared path from a painted frame to fixture colours. setReceiverColours
 * must run first: it maps every cell of every fixture into bitmap coordinates and pairs each pixel
 * with the cell's output colour in a SamplePoint. updateAt then calls the subclass's drawFrame and
 * writes each sampled pixel into its cell. Helpers give subclasses a square bounds around the
 * canvas centre and rectangle fills with cached paints.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import evsalio.CameraModel

import app.calendar.BoundsCalculator
import app.calendar.MathUtils
import app.calendar.Rotation2D

import effect.EffectType
import effect.FixtureColourSet
import effect.Parameter
import effect.TimedEffect

import colour.Color2
import colour.ColourValue

import kotlin.math.sqrt

/** Draws each frame into a 100x100 bitmap and copies the pixel under every fixture cell to its output colour. */
abstract class MatrixEffect protected constructor(id: Long, type: EffectType, name: String, level: Float, parameters: List<Parameter>?) : TimedEffect(id, type, name, level, parameters) {

    companion object {
    }
	
    /**
     * Flat list of every sample across all fixtures, walked by updateAt each frame; fixtureSamples
     * holds the same objects grouped per fixture.
     */
    private val samples = ArrayList<SamplePoint>(0)
    private val fixtureSamples = ArrayList<ArrayList<SamplePoint>>(0)
    val bitmap: Bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565)
    private val canvas = Canvas(bitmap);
    private val paintCache = HashMap<Color2, Paint>()
    protected val bounds = RectF()

    lateinit var cameraModel: CameraModel

    override fun setReceiverColours(fixtureReceiverColoursList: ArrayList<FixtureColourSet>) {
        super.setReceiverColours(fixtureReceiverColoursList)

        // The union of all fixture bounding rectangles is mapped onto the whole bitmap, so
        // fixtures keep their relative layout and together span 0..100 on each axis.
        val fixtureBounds = BoundsCalculator.boundsOf(fixtureReceiverColoursList) { fixtureColours: Any, boundaryRectF: RectF -> boundaryRectF.set((fixtureColours as FixtureColourSet).fixture.boundingRect()) }
        // Clearing first lets a new fixture list replace the old samples rather than add to them.
        samples.clear()
        fixtureSamples.clear()

        for (fixtureColours in fixtureReceiverColoursList) {
            val fixture = fixtureColours.fixture
            val width = fixture.getColumns()
            val height = fixture.getRows()
            val centerX = fixture.rect().centerX()
            val centerY = fixture.rect().centerY()
            val fixtureSampleList = ArrayList<SamplePoint>(fixture.pixelCount())
            fixtureSamples.add(fixtureSampleList)
			
			val rotation = Rotation2D(fixture.rotation);
			
            for (y in 0 until height) {
                // Cell centres sit half a cell in from each edge: a fixture with 4 rows, 40 high
                // with top 0, samples y at 5, 15, 25 and 35.
                val sy = fixture.rect().top + fixture.rect().height() * (y + 0.5f) / height
                for (x in 0 until width) {
                    val sx = fixture.rect().left + fixture.rect().width() * (x + 0.5f) / width
                    // The cell centre goes through inverseRotateAround about the fixture centre
                    // before scaling, so the fixture's rotation is taken into account.
                    val r = rotation.inverseRotateAround(sx, sy, centerX, centerY);
                    val rx = r.positionX
                    val ry = r.positionY
                    // Scaled against the combined bounds: with bounds left 0 and width 200, rx 150
                    // gives pixel 75, and toInt truncates toward zero.
                    val pixelX = ((rx - fixtureBounds.left) * 100f / fixtureBounds.width()).toInt()
                    val pixelY = ((ry - fixtureBounds.top) * 100f / fixtureBounds.height()).toInt()
					val c = fixture.getCellIndex(x, y)
                    // The sample holds the cell's own ColourValue object from the fixture's colour
                    // list, so updateAt writes straight into it.
                    val sample = SamplePoint(x, y, pixelX, pixelY, fixtureColours.colours[c])
                    fixtureSampleList.add(sample)
                    samples.add(sample)
                }
            }
        }
    }

    abstract fun drawFrame(time: Long, level: Float, bitmap:Bitmap, canvas:Canvas)
	
    override fun updateAt(time: Long, level: Float) {
		// The frame is drawn before sampling, so every cell reads pixels for this time and level.
		drawFrame(time, level, bitmap, canvas)
		
        for (sample in samples) {
            // Pixels come from an RGB_565 bitmap, so red and blue carry 5 bits of precision and
            // green carries 6.
            val c = bitmap.getPixel(sample.pixelX, sample.pixelY)
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            // the smallest RGB component is passed as the white level
            val m = MathUtils.minInt3(r, g, b)
            sample.outputColour.setColour(c, m)
        }
    }

    /**
     * Returns size·√2, the half-diagonal of a square with half-side size, and makes bounds the
     * square with that half-side around (50, 50); size 50 gives about 70.7 and bounds
     * -20.7..120.7.
     */
    protected fun updateBounds(size: Float): Float {
        val radius = sqrt(2 * size * size)
        bounds.left = 50f - radius
        bounds.top = bounds.left
        bounds.right = 50f + radius
        bounds.bottom = bounds.right
		return radius
    }
	
	protected fun Canvas.fillRect(left: Float, top: Float, right: Float, bottom: Float, colour:Color2) {
		// One Paint per colour is created on first use and then reused; entries are never removed,
		// so the cache grows with each distinct colour drawn.
		var paint = paintCache[colour]
		if (paint == null) {
			paint = Paint()
			paint.color = colour.argb()
			paintCache[colour] = paint
		}
		paint.style = Paint.Style.FILL
		drawRect(left, top, right, bottom, paint)
	}

	/**
	 * These Int variants only convert their integer edges to Float and forward to fillRect.
	 */
	protected fun Canvas.fillRectInts(left: Float, top: Float, right: Int, bottom: Int, colour:Color2) {
		fillRect(left, top, right.toFloat(), bottom.toFloat(), colour)
	}

	protected fun Canvas.fillRectIntRight(left: Float, top: Float, right: Int, bottom: Float, colour:Color2) {
		fillRect(left, top, right.toFloat(), bottom, colour)
	}

	protected fun Canvas.fillRectIntBottom(left: Float, top: Float, right: Float, bottom: Int, colour:Color2) {
		fillRect(left, top, right, bottom.toFloat(), colour)
	}

	/**
	 * Links one fixture cell, by column and row, to the bitmap pixel it reads and the colour it
	 * writes.
	 */
	class SamplePoint(
        private val column: Int,
        private val row: Int,
        val pixelX: Int,
        val pixelY: Int,
        val outputColour: ColourValue
    )
}

package app.project

import android.graphics.RectF
import app.calendar.Point2D
import app.calendar.Rotation2D
import lighting.patch.Patch
import lighting.ssl.SslLibrary

/**
 * One light on the project's map: its profile, its cells (width × height), its place, shape, size
 * and rotation, the zone it is in besides the global one, and its DMX patch.
 */
class Fixture(
    @get:JvmName("id") var id: Long,
    var dasUid: String,
    zone: Zone?,
    @get:JvmName("layout") var layout: FixtureLayout,
    @get:JvmName("width") var width: Int,
    @get:JvmName("height") var height: Int,
    @get:JvmName("name") var name: String,
    var sslLibrary: SslLibrary?,
    var posX: Float,
    var posY: Float,
    @get:JvmName("shape") @set:JvmName("shape") var shape: FixtureShape,
    @get:JvmName("size") var size: FixtureSize,
    @get:JvmName("rotation") var rotation: Int,
    var matrixArrangement: MatrixArrangement?,
    @get:JvmName("patch") var patch: Patch?,
) {
    /** The zone the fixture is in besides the global zone, or null when it is only in that one. */
    var additionalZone: Zone? = zone
        private set

    enum class FixtureLayout {
        SINGLE,
        STRIP,
        MATRIX;

        fun defaultShape(): FixtureShape = FixtureShape.SQUARE

        /** A single light keeps the shape asked for; strips and matrices are drawn square. */
        fun resolveShape(shape: FixtureShape): FixtureShape = if (this == SINGLE) shape else FixtureShape.SQUARE

        companion object {
            fun fromValue(value: Int?): FixtureLayout = values().getOrNull(value ?: 0) ?: SINGLE
        }
    }

    enum class FixtureShape {
        SQUARE,
        CIRCULAR;

        /** The width on the map of a fixture of [columns] × [rows] cells of the given size. */
        fun widthFor(size: FixtureSize, columns: Int, rows: Int): Float = columns * size.baseWidth()

        fun heightFor(size: FixtureSize, columns: Int, rows: Int): Float = rows * size.baseWidth()

        companion object {
            fun fromValue(value: Int?): FixtureShape = values().getOrNull(value ?: 0) ?: SQUARE
        }
    }

    enum class FixtureSize(private val cellWidth: Float) {
        S(30f),
        M(45f),
        L(60f),
        XL(80f);

        /** The width and height of one cell on the map. */
        fun baseWidth(): Float = cellWidth

        fun labelSize(): Int = (cellWidth * 0.4f).toInt()

        fun selectionWidth(): Float = cellWidth * 0.2f

        fun outlineWidth(): Float = cellWidth * 0.05f

        companion object {
            fun fromValue(value: Int?): FixtureSize = values().getOrNull(value ?: 0) ?: defaultSize()
        }
    }

    fun getId(): Long = id

    fun getLayout(): FixtureLayout = layout

    fun getName(): String = name

    fun getShape(): FixtureShape = shape

    fun setShape(newShape: FixtureShape) {
        shape = newShape
    }

    fun getSize(): FixtureSize = size

    fun getRotation(): Int = rotation

    fun getPatch(): Patch? = patch

    fun getZone(): Zone? = additionalZone

    fun getLibraryEntry(): SslLibrary? = sslLibrary

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    fun getColumns(): Int = width

    fun getRows(): Int = height

    fun getCellCount(): Int = width * height

    fun pixelCount(): Int = getCellCount()

    /** The number of colours an effect writes to the fixture: one a cell. */
    fun getColourCount(): Int = getCellCount()

    /** The index of a cell in the fixture's colours, row by row. */
    fun getCellIndex(column: Int, row: Int): Int = row * width + column

    /** The number of DMX channels the fixture takes: its profile's channels for each cell. */
    fun getFootprint(): Int = getCellCount() * (sslLibrary?.channelCount ?: 1)

    fun assignZone(zone: Zone?) {
        additionalZone = zone
    }

    fun isInZone(zone: Zone?): Boolean = zone == null || zone.isVisible || zone == additionalZone

    fun assignPatch(newPatch: Patch?) {
        patch = newPatch
    }

    fun clearPatch() {
        patch = null
    }

    fun applyArrangement(arrangement: MatrixArrangement) {
        matrixArrangement = arrangement
    }

    fun applySize(newSize: FixtureSize) {
        size = newSize
    }

    fun setPosition(x: Float, y: Float) {
        posX = x
        posY = y
    }

    fun getCenterX(): Float = posX

    fun getCenterY(): Float = posY

    fun getHalfWidth(): Float = shape.widthFor(size, width, height) * 0.5f

    fun getHalfHeight(): Float = shape.heightFor(size, width, height) * 0.5f

    /** The unrotated bounds around the fixture's centre. */
    fun getLocalBounds(): RectF = RectF(-getHalfWidth(), -getHalfHeight(), getHalfWidth(), getHalfHeight())

    /** The unrotated bounds on the map. */
    fun boundingRect(): RectF =
        RectF(posX - getHalfWidth(), posY - getHalfHeight(), posX + getHalfWidth(), posY + getHalfHeight())

    fun rect(): RectF = boundingRect()

    /** The bounds on the map of the rotated fixture. */
    fun getBounds(): RectF {
        val corners = listOf(getTopLeft(), getTopRight(), getBottomRight(), getBottomLeft())
        return RectF(
            corners.minOf { it.positionX }, corners.minOf { it.positionY },
            corners.maxOf { it.positionX }, corners.maxOf { it.positionY }
        )
    }

    /** The label chip under the fixture on the map: the patch address, then the name. */
    fun getLabelBounds(): RectF {
        val labelHalfWidth = size.labelSize() * 0.5f
        val bottom = getBounds().bottom
        return RectF(posX - labelHalfWidth, bottom, posX + labelHalfWidth, bottom + size.labelSize() * 0.6f)
    }

    /** The text shown in brackets on the label: the patch's address, or a dash when unpatched. */
    fun getBracketedLabel(): String = patch?.getAddressLabel() ?: "-"

    fun getTransform(): Rotation2D = Rotation2D(rotation)

    private fun corner(signX: Int, signY: Int): Point2D =
        getTransform().rotateAround(posX + signX * getHalfWidth(), posY + signY * getHalfHeight(), posX, posY)

    fun getTopLeft(): Point2D = corner(-1, -1)

    fun getTopRight(): Point2D = corner(1, -1)

    fun getBottomRight(): Point2D = corner(1, 1)

    fun getBottomLeft(): Point2D = corner(-1, 1)

    /** Fixtures are the same fixture when they have the same database id and uid. */
    override fun equals(other: Any?): Boolean = other is Fixture && other.id == id && other.dasUid == dasUid

    override fun hashCode(): Int = 31 * id.hashCode() + dasUid.hashCode()

    override fun toString(): String = name

    companion object {
        fun defaultSize(): FixtureSize = FixtureSize.M
    }
}

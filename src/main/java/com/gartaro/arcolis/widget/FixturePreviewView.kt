package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.calendar.TagLogger
import app.project.Fixture
import com.gartaro.arcolis.R
import fixture.FixtureComponent
import fixture.FixturePaints
import layout.PaintStore

/**
 * Draws fixtures scaled and offset so all of them fit inside the view, inset by safeMargin on
 * every side.
 */
class FixturePreviewView : View {
    //-- Delegated objects --
    private val fitter = PaintStore(context)

    //-- Configuration --
    private val safeMargin = context.resources.getDimension(R.dimen.project_fixture_preview_safe_margin)

    //-- Private members --
    private var offsetX = 0F
    private var offsetY = 0F
    private var scale: Float = 1F
    private val componentStyle = FixturePaints(context)
    private var fixtureComponents = ArrayList<FixtureComponent>()
    private var label: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Recompute offset and scaling factor to fit our size.
     */
    private fun recalculateLayout() {
        // Every item passed here is a FixtureComponent, so the cast holds. Each component is
        // measured by its fixture's bounds, and the same margin is applied to all four sides.
        val result = fitter.fit(
            fixtureComponents,
            { fixtureComponent: Any, boundaryRectF: RectF ->
                boundaryRectF.set((fixtureComponent as FixtureComponent).fixture.getBounds())
            },
            width.toFloat(),
            height.toFloat(),
            safeMargin,
            safeMargin,
            safeMargin,
            safeMargin
        )
        // These three values are kept for onDraw, so drawing never refits.
        offsetX = result.offsetX
        offsetY = result.offsetY
        scale = result.scale
        invalidate()
    }

    /**
     * Set new model data for the preview.
     *
     * @param fixture list of fixtures from the model
     * @param newDescription new description to keep with the preview (defaults to null, which
     * leaves the current description alone)
     */
    fun setFixtures(fixture: List<Fixture>?, newDescription: String? = null) {
        // Rebuild the component list, one component per fixture.
        fixtureComponents.clear()
        // A null list leaves the preview empty. A new component is built for every fixture on
        // every call.
        fixture?.forEach { fixtureComponents.add(FixtureComponent(context, it, componentStyle)) }
        // A null description keeps the previous label rather than clearing it.
        if (newDescription != null)
            label = newDescription
        // Fit the components to the current view size.
        recalculateLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        TagLogger.debug(TAG, "  ${fixtureComponents.size} fixture component(s)")
        // Draw each component we have.
        fixtureComponents.forEach {
            // Components draw with the offset and scale from the last fit.
            it.draw(canvas, offsetX, offsetY, scale)
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Scale and offset depend on the view size, so any resize must refit.
        recalculateLayout()
    }

    companion object {
        const val TAG = "FixturePreviewView"
    }
}

/*
 * Base editor screen that finds its toolbar, touch-mode, alignment, arrangement and drop-down
 * views by id after a subclass inflates the layout, and forwards each press to the presenter.
 * Changes come back from the presenter through updateTouchMode and applyZoneColor, which only
 * restyle views. An id missing from a layout leaves its field null, and every use goes through a
 * safe call, so that control does nothing. The toolbar button listeners are attached in
 * playEntryAnimations, not in onStart, so those buttons do nothing until that method has run.
 */
package app.ui.adapter

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.extensions.setHighlighted
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.BaseFragment
import com.gartaro.arcolis.widget.ButtonDropDownView
import com.gartaro.arcolis.widget.ListDropDownView
import fixture.TouchMode
import app.project.Zone
import ui.FadeAnimator

/**
 * V is the concrete subclass itself, so BaseFragment is typed with the real fragment and its
 * presenter type.
 */
abstract class EditorFragment<V : EditorFragment<V, P>, P : EditorPresenter> : BaseFragment<V, P>() {
	// Region Fields
	
	// Project level views
	private var zoomToFitView: View? = null
	private var zoneIndicatorBar: View? = null
	
	// Tool bars
	private var leftEditorToolbar: View? = null
	private var bottomEditorToolbar: View? = null
	
	// Buttons to select fixtures
	protected var selectAllView: View? = null
		private set
	
	// Interaction modes
	private var selectHybridImageView: ImageView? = null
	private var selectSubtractImageView: ImageView? = null
	private var selectDrawThroughImageView: ImageView? = null
	private var warpImageView: ImageView? = null
	/**
	 * Its option positions are turned into touch modes through touchModeOptions.
	 */
	private var touchModeButtonDropDownView: ButtonDropDownView? = null
	
	private var zoneSelectorListDropDownView: ListDropDownView? = null
	
	// Alignment Tools
	protected var alignHorizontallyView: View? = null
		private set
	private var alignVerticallyView: View? = null
	
	// Arrangement Shapes
	private var arrangeHorizontalLineView: View? = null
	private var arrangeVerticalLineView: View? = null
	private var arrangeCircleView: View? = null
	
	protected var effectSelectorListDropDownView: ListDropDownView? = null
		private set
	/**
	 * Converts drop-down positions to touch modes and back. While it is null, option picks are
	 * ignored and the drop-down selection falls back to index 0.
	 */
	var touchModeOptions: TouchModeAdapter? = null
	
	private var startTime = -1L
	
	private val selectionColorFilter by lazy {
		PorterDuffColorFilter(ContextCompat.getColor(context!!, R.color.selection_mode_selected_icon),
		                      PorterDuff.Mode.SRC_ATOP)
	}
	
	
	/**
	 * The non-short-circuit or makes sure all three drop-downs get their call, even after one
	 * returns true; the result is true if any call returned true.
	 */
	private fun anyDropDownOpen(): Boolean {
		return isTouchModeDropDownOpen() or isZoneDropDownOpen() or isEffectDropDownOpen()
	}
	
	/**
	 * Both helpers call the drop-down with false and return its Boolean result, or false when the
	 * view is not in the layout.
	 */
	private fun isTouchModeDropDownOpen() = touchModeButtonDropDownView?.setOptionsExpanded(false) ?: false
	private fun isZoneDropDownOpen() = zoneSelectorListDropDownView?.applyVisibility(false) ?: false
	
	private fun onZoomToFitClick(view: View) {
		presenter.zoomToFit()
	}
	
	/**
	 * Only asks the presenter; the icons change later, when the new mode comes back through
	 * updateTouchMode.
	 */
	private fun applyTouchMode(touchMode: TouchMode) = presenter.setTouchMode(touchMode)
	
	private fun onSelectHybridClick(view: View) {
		applyTouchMode(TouchMode.SELECT_HYBRID)
	}
	
	private fun onSelectSubtractClick(view: View) {
		applyTouchMode(TouchMode.SELECT_SUBTRACT)
	}
	
	private fun onSelectDrawThroughClick(view: View) {
		applyTouchMode(TouchMode.SELECT_DRAW_THROUGH)
	}
	
	private fun onWarpClick(view: View) {
		applyTouchMode(TouchMode.WARP)
	}
	
	private fun onSelectAllClick(view: View) {
		presenter.selectAll()
	}
	
	private fun onAlignHorizontallyClick(view: View) {
		presenter.alignHorizontally()
	}
	
	private fun onAlignVerticallyClick(view: View) {
		presenter.alignVertically()
	}
	
	private fun onArrangeHorizontalLineClick(view: View) {
		presenter.arrangeHorizontalLine()
	}
	
	private fun onArrangeVerticalLineClick(view: View) {
		presenter.arrangeVerticalLine()
	}
	
	private fun onArrangeCircleClick(view: View) {
		presenter.arrangeCircle()
	}
	
	/**
	 * Returning true consumes the long press, so the circle arrangement's ordinary click does not
	 * also fire on release.
	 */
	private fun onArrangeSpiralLongClick(view: View): Boolean {
		presenter.arrangeSpiral()
		return true
	}
	
	open fun applyZoneColor(zone: Zone) {
		zoneIndicatorBar?.setBackgroundColor(zone.colour.argb)
	}
	
	// endregion
	
	// Region Methods
	override fun onStart() {
		super.onStart()
		
		// Only the zoom and drop-down callbacks are set here.
		zoomToFitView?.setOnClickListener { onZoomToFitClick(it) }
		touchModeButtonDropDownView?.apply {
			onShowOptionsClickedFunction = { anyDropDownOpen() }
			// it is the chosen position; a position with no mode is ignored.
			onSelectableOptionClickedFunction = {
				touchModeOptions?.getTouchModeAt(it)?.let {
					applyTouchMode(it)
				}
			}
			// The option that cannot stay selected runs select-all instead of changing the mode.
			onUnselectableOptionClickedFunction = {
				presenter.selectAll()
			}
			
		}
		// The zone and effect drop-downs only call the touch-mode drop-down, not each other.
		zoneSelectorListDropDownView?.onShowOptionsClickedFunction = { isTouchModeDropDownOpen() }
		effectSelectorListDropDownView?.onShowOptionsClickedFunction = { isTouchModeDropDownOpen() }
	}
	
	/**
	 * The presenter stops with the screen, so a screen that has been left no longer hears the bus.
	 */
	override fun onStop() {
		super.onStop()
		presenter.stop()
	}
	
	fun isEffectDropDownOpen() = effectSelectorListDropDownView?.applyVisibility(false) ?: false
	
	protected fun activateEasterEggs() {
		presenter.activateEasterEggs()
	}
	
	protected fun setEditingLocked(lock: Boolean) {
		presenter.setEditingLocked(lock)
	}
	
	protected fun setOptionEnabled(enabled: Boolean) {
		presenter.setOptionEnabled(enabled)
	}
	
	// Sliding animation
	fun playEntryAnimations() {
		val res = resources
		
		val duration = res.getInteger(R.integer.toolbar_entry_animation_duration_millis).toLong()
		
		val interpolator = DecelerateInterpolator()
		
		// The cast requires a FrameLayout; any other type, or a missing view, skips this slide.
		val bottomBar = view?.findViewById<View>(R.id.bottom_bar_container) as? FrameLayout
		bottomBar?.let {
			// Starts one bar height below its place and rises to it: a 120-pixel bar is first
			// drawn 120 pixels low. Before the first layout pass the height is 0 and the slide
			// moves nothing.
			val anim = TranslateAnimation(0f, 0f, bottomBar.height.toFloat(), 0f)
			// fillBefore and fillAfter keep the start offset applied before the animation begins
			// and the end position after it ends, so the bar neither flashes in place nor jumps
			// back.
			anim.fillBefore = true
			anim.fillAfter = true
			anim.interpolator = interpolator
			anim.duration = duration
			anim.setAnimationListener(BottomBarAnimationListener(bottomBar))
			bottomBar.startAnimation(anim)
		}
		
		// initialise animation
		leftEditorToolbar?.let { toolbar ->
			val anim = TranslateAnimation(-toolbar.width.toFloat(), 0f, 0f, 0f)
			// Same scheme from the left: an 80-pixel toolbar moves from -80 to 0.
			anim.fillBefore = true
			anim.fillAfter = true
			anim.interpolator = interpolator
			anim.duration = duration
			anim.setAnimationListener(LeftToolbarAnimationListener(toolbar))
			toolbar.startAnimation(anim)
		}
		
		bottomEditorToolbar?.let {
			FadeAnimator.fadeIn(it,
			                    it.resources,
			                    R.integer.toolbar_entry_animation_duration_millis,
			                    duration)
		}
		
		// setOnClickListener replaces any earlier listener, so calling this method again does not
		// stack handlers.
		selectHybridImageView?.setOnClickListener { onSelectHybridClick(it) }
		selectSubtractImageView?.setOnClickListener { onSelectSubtractClick(it) }
		selectDrawThroughImageView?.setOnClickListener { onSelectDrawThroughClick(it) }
		warpImageView?.setOnClickListener { onWarpClick(it) }
		selectAllView?.setOnClickListener { onSelectAllClick(it) }
		
		alignHorizontallyView?.setOnClickListener { onAlignHorizontallyClick(it) }
		alignVerticallyView?.setOnClickListener { onAlignVerticallyClick(it) }
		
		arrangeHorizontalLineView?.setOnClickListener { onArrangeHorizontalLineClick(it) }
		arrangeVerticalLineView?.setOnClickListener { onArrangeVerticalLineClick(it) }
		arrangeCircleView?.setOnClickListener { onArrangeCircleClick(it) }
		arrangeCircleView?.setOnLongClickListener { onArrangeSpiralLongClick(it) }
	}
	
	abstract fun inflateLayout(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View?
	
	final override fun onCreateView(inflator: LayoutInflater, container: ViewGroup?,
	                                savedInstanceState: Bundle?): View? {
		// final, so the id lookups below always run; subclasses change the layout only through
		// inflateLayout.
		val view = inflateLayout(inflator, container, savedInstanceState)
		
		view?.apply {
			zoomToFitView = findViewById(R.id.zoom_to_fit_view)
			zoneIndicatorBar = findViewById(R.id.zone_indicator_bar)
			leftEditorToolbar = findViewById(R.id.left_editor_toolbar)
			bottomEditorToolbar = findViewById(R.id.bottom_editor_toolbar)
			selectHybridImageView = findViewById(R.id.select_hybrid_image_view)
			selectSubtractImageView = findViewById(R.id.select_subtract_image_view)
			selectDrawThroughImageView = findViewById(R.id.select_draw_through_image_view)
			warpImageView = findViewById(R.id.warp_image_view)
			selectAllView = findViewById(R.id.select_all_view)
			touchModeButtonDropDownView = findViewById(R.id.touch_mode_button_drop_down_view)
			zoneSelectorListDropDownView = findViewById(R.id.zone_selector_list_drop_down_view)
			alignHorizontallyView = findViewById(R.id.align_horizontally_view)
			alignVerticallyView = findViewById(R.id.align_vertically_view)
			arrangeHorizontalLineView = findViewById(R.id.arrange_horizontal_line_view)
			arrangeVerticalLineView = findViewById(R.id.arrange_vertical_line_view)
			arrangeCircleView = findViewById(R.id.arrange_circle_view)
			effectSelectorListDropDownView = findViewById(R.id.effect_selector_list_drop_down_view)
		}
		
		return view
	}
	
	/**
	 * Called from the presenter's touch-mode observer. The icon that matches the mode is
	 * highlighted and the other three are cleared; a mode outside these four clears all of them.
	 */
	open fun updateTouchMode(touchMode: TouchMode) {
		val isSelectHybrid = touchMode == TouchMode.SELECT_HYBRID
		val isSelectSubtract = touchMode == TouchMode.SELECT_SUBTRACT
		val isSelectDrawThrough = touchMode == TouchMode.SELECT_DRAW_THROUGH
		val isWarp = touchMode == TouchMode.WARP
		
		selectHybridImageView?.let { it.setHighlighted(isSelectHybrid) }
		selectSubtractImageView?.let { it.setHighlighted(isSelectSubtract) }
		selectDrawThroughImageView?.let { it.setHighlighted(isSelectDrawThrough) }
		warpImageView?.let { it.setHighlighted(isWarp) }
		// If touchModeOptions is null or gives no index, position 0 is selected.
		touchModeButtonDropDownView?.setSelected(touchModeOptions?.indexOfTouchMode(touchMode) ?: 0)
	}
	
	/**
	 * When the slide ends, the animation is taken off the view, so fillAfter no longer holds it,
	 * and the view is made visible.
	 */
	class BottomBarAnimationListener(private val layout: FrameLayout) : Animation.AnimationListener {
		
		override fun onAnimationStart(animation: Animation) {}
		
		override fun onAnimationEnd(animation: Animation) {
			layout.animation = null
			layout.visibility = View.VISIBLE
		}
		
		override fun onAnimationRepeat(animation: Animation) {
		}
	}
	
	class LeftToolbarAnimationListener(private val view: View) : Animation.AnimationListener {
		
		override fun onAnimationStart(animation: Animation) {}
		
		override fun onAnimationEnd(animation: Animation) {
			view.animation = null
			view.visibility = View.VISIBLE
		}
		
		override fun onAnimationRepeat(animation: Animation) {
		}
	}
	
	// endregion
}

package app.ui.adapter

import evsalio.EffectEditorState
import app.project.Project
import app.project.Zone
import com.gartaro.arcolis.R
import fixture.TouchMode
import presenter.BasePresenter

/**
 * Forwards editor toolbar actions to the shared UI model. Each action calls onBeforeAction first,
 * then posts its event or sets the state.
 */
abstract class EditorPresenter(view: EditorFragment<*, *>) : BasePresenter(view) {
	
	// region Methods
	override fun onProjectLoaded(project: Project) {
		// Picks the first zone only when none is selected and the project has zones. selectZone(0)
		// on an empty zone list would throw.
		if (uiModel().currentZone() == null && !project.zones.isEmpty()) {
			selectZone(0)
		}
		
		// it!! throws if the zone observer delivers null.
		uiModel().observeZone(this) { applyZoneColorOnView(it!!) }
		uiModel().observeTouchMode(this) { newTouchMode -> updateTouchModeOnView(newTouchMode) }
	}
	
	open fun alignHorizontally() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.ALIGN_HORIZONTALLY)
	}
	
	open fun alignVertically() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.ALIGN_VERTICALLY)
	}
	
	open fun arrangeCircle() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.ARRANGE_CIRCLE)
	}
	
	open fun arrangeHorizontalLine() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.ARRANGE_HORIZONTAL_LINE)
	}
	
	open fun arrangeSpiral() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.ARRANGE_SPIRAL)
	}
	
	open fun arrangeVerticalLine() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.ARRANGE_VERTICAL_LINE)
	}
	
	fun activateEasterEggs() {
		// The flag is written before the event is posted. view() must be an EditorFragment, or the
		// cast below throws.
		settings().setBoolean("easter_eggs_available", true)
		(view() as EditorFragment<*, *>).showToastFromResource(R.string.easter_eggs_available_message)
		uiModel().postEvent(EffectEditorState.EventType.EASTER_EGGS_ACTIVATED)
	}
	
	fun setEditingLocked(lock: Boolean) {
		onBeforeAction()
		uiModel().setEditingLocked(lock)
	}
	
	open fun selectAll() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.SELECT_ALL)
	}
	
	fun setOptionEnabled(enabled: Boolean) {
		onBeforeAction()
		uiModel().setOptionEnabled(enabled)
	}
	
	fun setTouchMode(touchMode: TouchMode) {
		onBeforeAction()
		setProjectTouchMode(touchMode)
	}
	
	private fun updateTouchModeOnView(touchMode: TouchMode) {
		(view() as EditorFragment<*, *>).updateTouchMode(touchMode)
	}
	
	private fun applyZoneColorOnView(zone: Zone) {
		onBeforeAction()
		(view() as EditorFragment<*, *>).applyZoneColor(zone)
	}
	
	open fun zoomToFit() {
		onBeforeAction()
		uiModel().postEvent(EffectEditorState.EventType.ZOOM_TO_FIT)
	}
	
	private fun setProjectTouchMode(touchMode: TouchMode) {
		uiModel().setTouchMode(touchMode)
	}
	
	/**
	 * index must be a valid position in the current project's zones, and a project must be loaded,
	 * or this throws.
	 */
	open fun selectZone(index: Int) = uiModel().setCurrentZone(uiModel().currentProject()!!.zones[index])
	// endregion
}

/*
 * Turns fragment actions into event-bus events or state and sends bus changes back to the
 * fragment. Every action first hides all popups. Touch-mode and zone changes return through the
 * observers registered in onProjectLoaded, which call updateTouchMode and applyZoneColor on the
 * view.
 */
package app.ui.adapter

import evsalio.EffectEditorState
import app.project.Project
import app.project.Zone
import com.gartaro.arcolis.R
import fixture.TouchMode
import navigation.Screen
import com.gartaro.arcolis.ui.ProjectPresenter

abstract class EditorPresenter(view: EditorFragment<*, *>) : ProjectPresenter<EditorFragment<*, *>>(view) {
	
	// region Methods
	override fun onProjectLoaded(project: Project) {
		// Selects the first zone only when none is current and the project has at least one zone,
		// so a zone that is already set stays set.
		if (eventBus.currentZone == null && !project.zones.isEmpty()) {
			selectZone(0)
		}
		
		eventBus.observeZone(this) { applyZoneColorOnView(it!!) }
		eventBus.observeTouchMode(this) { newTouchMode -> updateTouchModeOnView(newTouchMode) }
	}
	
	open fun alignHorizontally() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.ALIGN_HORIZONTALLY)
	}
	
	open fun alignVertically() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.ALIGN_VERTICALLY)
	}
	
	open fun arrangeCircle() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.ARRANGE_CIRCLE)
	}
	
	open fun arrangeHorizontalLine() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.ARRANGE_HORIZONTAL_LINE)
	}
	
	open fun arrangeSpiral() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.ARRANGE_SPIRAL)
	}
	
	open fun arrangeVerticalLine() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.ARRANGE_VERTICAL_LINE)
	}
	
	/**
	 * The toast appears after the flag is stored and before the event is posted.
	 */
	fun activateEasterEggs() {
		// The flag is written before the event is posted.
		licenseManager.putBoolean("easter_eggs_available", true)
		(view as EditorFragment<*, *>).showToastFromResource(R.string.easter_eggs_available_message)
		eventBus.postEvent(EffectEditorState.EventType.EASTER_EGGS_ACTIVATED)
	}
	
	fun setEditingLocked(lock: Boolean) {
		hideAllPopups()
		eventBus.setEditingLocked(lock)
	}
	
	open fun selectAll() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.SELECT_ALL)
	}
	
	fun setOptionEnabled(enabled: Boolean) {
		hideAllPopups()
		eventBus.setOptionEnabled(enabled)
	}
	
	/**
	 * Only the bus is changed here; the icons update when the bus notifies the touch-mode
	 * observer.
	 */
	fun setTouchMode(touchMode: TouchMode) {
		hideAllPopups()
		setProjectTouchMode(touchMode)
	}
	
	private fun updateTouchModeOnView(touchMode: TouchMode) {
		(view as EditorFragment<*, *>).updateTouchMode(touchMode)
	}
	
	private fun applyZoneColorOnView(zone: Zone) {
		hideAllPopups()
		(view as EditorFragment<*, *>).applyZoneColor(zone)
	}
	
	open fun zoomToFit() {
		hideAllPopups()
		eventBus.postEvent(EffectEditorState.EventType.ZOOM_TO_FIT)
	}
	
	private fun setProjectTouchMode(touchMode: TouchMode) {
		eventBus.setTouchMode(touchMode)
	}
	
	/**
	 * Throws unless a project is loaded and index is within its zones.
	 */
	open fun selectZone(index: Int) = eventBus.setCurrentZone(eventBus.currentProject!!.zones[index])
	
	/**
	 * A drawer item was chosen: its screen takes the place of this one.
	 */
	override fun onScreenChanged(screen: Screen) {
		(view as EditorFragment<*, *>).displayScreen(screen)
	}
	// endregion
}

/*
 * Backs a paged scene settings dialog with two kinds of edits. Scene name, icon, colour and
 * description are kept in fields and written only by saveScene. Calendar trigger edits change the
 * selected trigger and are stored right away through refreshCalendarState. currentSettingsScreen
 * records the page that navigateToScreen last showed, and goBack moves one level up from it.
 * onProjectLoaded has to run before goBack, and selectCalendarTrigger before any trigger edit,
 * because both set lateinit fields. Per-type offsets and saved date and time ranges let a toggle
 * or type switch bring back earlier values.
 */
package app.scene

import evsalio.AppProjectAgent
import evsalio.EffectEditorState
import androidx.annotation.AnimRes
import app.extensions.dayOfMonth
import app.extensions.isoDayOfWeek
import app.extensions.monthNumber
import app.project.Project
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.ProjectPresenter
import com.gartaro.arcolis.ui.fixtures.garvirio.scenesettings.SceneSettingsDialog
import schedule.CalendarTrigger
import schedule.CalendarTrigger.DayType
import schedule.CalendarTrigger.Month
import schedule.CalendarTrigger.TriggerType
import schedule.CalendarTrigger.Weekday
import schedule.Schedule
import java.util.Calendar

class CalendarSettingsPresenter(view: SceneSettingsDialog) : ProjectPresenter<SceneSettingsDialog>(view) {

  /**
   * The order of the constants is also the page order, because index is the ordinal passed to
   * showPage; reordering them changes which page each screen opens.
   */
  enum class SettingsScreen {
    MAIN,
    TRIGGERS,
    TRIGGER,
    DATE;

    val index: Int get() = ordinal
  }

  /**
   * Set in onProjectLoaded, which returns early without a current scene, so these stay unset and
   * reading them throws.
   */
  lateinit var currentScene: Schedule
  lateinit var currentSettingsScreen: SettingsScreen
  lateinit var sceneName: String
  /**
   * Staged copies of the scene's fields, sent back to the repository only by saveScene.
   */
  private var sceneIconId: Int = 0
  private var sceneColorId: Int = 0
  private var sceneDescription: String? = null
  lateinit var currentCalendarTrigger: CalendarTrigger
  /**
   * One remembered offset per trigger type. selectCalendarTrigger seeds them, storeTriggerValue
   * updates them, and setTriggerType reads them.
   */
  private var timeOffset: Long = 0
  private var sunriseOffset: Long = 0
  private var sunsetOffset: Long = 0
  /**
   * Range that setUseDateRange(true) restores. resetDefaultDates sets it to 1 January to 31
   * December, and switching the range off overwrites it.
   */
  private var defaultStartMonth: Month? = null
  private var defaultStartDay: Int? = null
  private var defaultEndMonth: Month? = null
  private var defaultEndDay: Int? = null
  /**
   * Start and end times that toggleTimeRange(true) restores. They are reset to 0 on every trigger
   * selection.
   */
  private var savedStartValue: Long? = null
  private var savedEndValue: Long? = null

  init {
    resetDefaultDates()
    resetSavedValues()
  }

  // Remembers the offset per trigger type so switching the type back restores it.
  private fun storeTriggerValue() {
    val offset = currentCalendarTrigger.offset()
    // Only the field for the trigger's current type changes, so the other two keep what they held.
    when (currentCalendarTrigger.type()) {
      TriggerType.TIME -> timeOffset = offset
      TriggerType.SUNRISE -> sunriseOffset = offset
      TriggerType.SUNSET -> sunsetOffset = offset
    }
  }

  private fun refreshCalendarState() {
    // Writes the whole selected trigger for the current project, keyed by its time(). The two
    // no-op objects at the end of the class take the result and any error, so nothing here reacts
    // to either. Throws if there is no current project.
    runSerialisedSingleWithDisposable(null, {
      projectRepository.setCalendarTrigger(eventBus.currentProject!!, currentCalendarTrigger.time(), currentCalendarTrigger)
    }, BooleanIgnorer, ErrorIgnorer)
  }

  /**
   * Shows the page first and then records it, so goBack always works from the page last shown.
   * Animation ids of 0 are the default.
   */
  private fun navigateToScreen(settingsScreen: SettingsScreen, @AnimRes outAnim: Int = 0, @AnimRes inAnim: Int = 0) {
    (view as SceneSettingsDialog).showPage(settingsScreen.index, outAnim, inAnim)
    currentSettingsScreen = settingsScreen
  }

  private fun resetSavedValues() {
    savedStartValue = 0L
    savedEndValue = 0L
  }

  private fun resetDefaultDates() {
    defaultStartMonth = Month.JANUARY
    defaultStartDay = 1
    defaultEndMonth = Month.DECEMBER
    defaultEndDay = 31
  }

  private fun showCalendarTrigger(calendarTrigger: CalendarTrigger) {
    (view as SceneSettingsDialog).updateDateSection(calendarTrigger)
  }

  private fun showCalendarDate(calendarTrigger: CalendarTrigger) {
    (view as SceneSettingsDialog).bindCalendarTrigger(calendarTrigger)
  }

  public override fun onProjectLoaded(project: Project) {
    // Without a current scene nothing is bound and no page is recorded.
    currentScene = eventBus.currentScene ?: return
    sceneName = currentScene.name
    // The icon id is taken from priority and the colour id from level; saveScene passes these same
    // fields back.
    sceneIconId = currentScene.priority
    sceneColorId = currentScene.level
    sceneDescription = currentScene.label

    val zone = eventBus.currentZone
    // bindScene receives the zone's other scenes, or an empty list when there is no zone.
    val scenes = zone?.getSceneList() ?: ArrayList()
    scenes.remove(currentScene)

    (view as SceneSettingsDialog).bindScene(currentScene, scenes)

    navigateToScreen(SettingsScreen.MAIN)
  }

  fun createCalendarTrigger() {
    // The new trigger is made current on the event bus and then selected, which opens the TRIGGER
    // page.
    val calendarTrigger = projectRepository.createCalendarTrigger(eventBus.currentProject!!, eventBus.currentScene)
    eventBus.setCurrentCalendarTrigger(calendarTrigger)
    selectCalendarTrigger(calendarTrigger)
  }

  fun goBack() {
    // Each page steps one level up and MAIN closes the dialog. The page being returned to is
    // refreshed first: TRIGGER reloads the trigger list, and DATE rebinds the trigger.
    when (currentSettingsScreen) {
      SettingsScreen.MAIN -> (view as SceneSettingsDialog).dismiss()
      SettingsScreen.TRIGGERS -> navigateToScreen(SettingsScreen.MAIN, R.anim.slide_out_to_right, R.anim.slide_in_from_left)
      SettingsScreen.TRIGGER ->  {
        showTriggerList()
        navigateToScreen(SettingsScreen.TRIGGERS, R.anim.slide_out_to_right, R.anim.slide_in_from_left)
      }
      SettingsScreen.DATE -> {
        showCalendarDate(currentCalendarTrigger)
        navigateToScreen(SettingsScreen.TRIGGER, R.anim.slide_out_to_right, R.anim.slide_in_from_left)
      }
    }
  }

  fun removeCalendarTrigger(calendarTrigger: CalendarTrigger) {
    // The list is reloaded afterwards so the removed trigger disappears.
    projectRepository.removeCalendarTrigger(eventBus.currentProject!!, eventBus.currentScene, calendarTrigger)
    showTriggerList()
  }

  fun selectCalendarTrigger(calendarTrigger: CalendarTrigger) {
    currentCalendarTrigger = calendarTrigger
    showCalendarDate(calendarTrigger)

    // The trigger's own type takes its stored offset and the other types are zeroed. For sun
    // types, timeOffset is seeded from getCurrentHourTag() instead. Example: a SUNSET trigger with
    // offset -15 gives sunsetOffset -15, sunriseOffset 0 and timeOffset from the current hour tag.
    when (calendarTrigger.type()) {
      TriggerType.TIME -> {
        timeOffset = calendarTrigger.offset()
        sunsetOffset = 0
        sunriseOffset = 0
      }
      TriggerType.SUNRISE -> {
        timeOffset = AppProjectAgent.getCurrentHourTag()
        sunriseOffset = calendarTrigger.offset()
        sunsetOffset = 0
      }
      TriggerType.SUNSET -> {
        timeOffset = AppProjectAgent.getCurrentHourTag()
        sunriseOffset = 0
        sunsetOffset = calendarTrigger.offset()
      }
    }

    // Stops saved date and time ranges from an earlier trigger from carrying over to this one.
    resetDefaultDates()
    resetSavedValues()

    navigateToScreen(SettingsScreen.TRIGGER, R.anim.slide_out_to_left, R.anim.slide_in_from_right)
  }

  fun backToTriggers() {
    showTriggerList()
    navigateToScreen(SettingsScreen.TRIGGERS, R.anim.slide_out_to_left, R.anim.slide_in_from_right)
  }

  fun close() {
    (view as SceneSettingsDialog).dismiss()
  }

  /**
   * A null end is passed through as is.
   */
  fun setRangeValues(start: Int, end: Int?) {
    currentCalendarTrigger.setStartValue(start)
    currentCalendarTrigger.setEndValue(end)
    refreshCalendarState()
  }

  fun setDayType(dayType: DayType) {
    currentCalendarTrigger.setDayType(dayType)

    val defaultCalendar = Calendar.getInstance()
    // A new day type is seeded from the current date. For example, on 14 March SPECIFIC_DATE gets
    // start 14 (the day) and end 3 (the month), as the date picker reads them. EVERY_WEEK gets today's ISO weekday (Monday 1 to Sunday 7) with no end.
    // Other types keep their values.
    when (dayType) {
      DayType.SPECIFIC_DATE -> {
        currentCalendarTrigger.setStartValue(defaultCalendar.dayOfMonth)
        currentCalendarTrigger.setEndValue(defaultCalendar.monthNumber)
      }
      DayType.EVERY_WEEK -> {
        currentCalendarTrigger.setStartValue(defaultCalendar.isoDayOfWeek)
        currentCalendarTrigger.setEndValue(null)
      }
      DayType.EVERY_WEEK_BETWEEN_DAYS -> {
        currentCalendarTrigger.setStartValue(Weekday.MONDAY.number)
        currentCalendarTrigger.setEndValue(Weekday.SUNDAY.number)
      }
      else -> {}
    }

    // Stored after the seeding above, so the saved trigger already holds the defaults.
    refreshCalendarState()

    (view as SceneSettingsDialog).updateDateSection(currentCalendarTrigger)
  }

  fun setStartValue(startWeekday: Int) {
    currentCalendarTrigger.setStartValue(startWeekday)
    refreshCalendarState()
  }

  fun setEndValue(endWeekday: Int) {
    currentCalendarTrigger.setEndValue(endWeekday)
    refreshCalendarState()
  }

  fun deleteScene() {
    projectRepository.deleteScene(eventBus.currentProject!!, eventBus.currentScene!!)
    eventBus.postEvent(EffectEditorState.EventType.CURRENT_SCENE_DELETED)
    (view as SceneSettingsDialog).dismiss()
  }

  fun saveScene() {
    // A blank name keeps the scene's current name. For example, "  " saves currentScene.name.
    projectRepository.updateScenes(
      eventBus.currentProject!!,
      listOf<Schedule>(eventBus.currentScene!!),
      if (!sceneName.isBlank()) sceneName else currentScene.name,
      sceneIconId,
      sceneColorId,
      sceneDescription)
    // Posted only after updateScenes returns, then the dialog closes.
    eventBus.postEvent(EffectEditorState.EventType.SCENE_SETTINGS_CHANGED)
    (view as SceneSettingsDialog).dismiss()
  }

  fun setSceneDescription(description: String?) {
    sceneDescription = description
  }

  fun setSceneIconId(iconId: Int) {
    sceneIconId = iconId
  }

  fun renameScene(newName: String) {
    sceneName = newName
  }

  fun setSceneColorId(colorId: Int) {
    sceneColorId = colorId
  }

  fun setDateRange(startMonthIndex: Int?, startDay: Int?, endMonthIndex: Int?, endDay: Int?) {
    // Month indexes come in zero-based and are stored one-based, so index 0 becomes 1 (January). A
    // null stays null and clears that field.
    currentCalendarTrigger.setStartMonth(startMonthIndex?.plus(1))
    currentCalendarTrigger.setStartDay(startDay)
    currentCalendarTrigger.setEndMonth(endMonthIndex?.plus(1))
    currentCalendarTrigger.setEndDay(endDay)
    refreshCalendarState()
  }

  fun setUseDateRange(enabled: Boolean) {
    if (enabled) {
      // If a remembered value is null, 1 January to 31 December is used in its place.
      currentCalendarTrigger.setStartMonth(defaultStartMonth?.number ?: Month.JANUARY.number)
      currentCalendarTrigger.setStartDay(defaultStartDay ?: 1)
      currentCalendarTrigger.setEndMonth(defaultEndMonth?.number ?: Month.DECEMBER.number)
      currentCalendarTrigger.setEndDay(defaultEndDay ?: 31)
    }
    else {
      // Keep the current range so it can be restored when the range is enabled again.
      defaultStartMonth = Month.fromNumber(currentCalendarTrigger.startMonth())
      defaultStartDay = currentCalendarTrigger.startDay()
      defaultEndMonth = Month.fromNumber(currentCalendarTrigger.endMonth())
      defaultEndDay = currentCalendarTrigger.endDay()
      // The range is switched off by setting all four fields to null.
      currentCalendarTrigger.setStartMonth(null)
      currentCalendarTrigger.setStartDay(null)
      currentCalendarTrigger.setEndMonth(null)
      currentCalendarTrigger.setEndDay(null)
    }
    refreshCalendarState()
    (view as SceneSettingsDialog).bindDateRange(currentCalendarTrigger)
  }

  fun openDateSettings() {
    showCalendarTrigger(currentCalendarTrigger)
    navigateToScreen(SettingsScreen.DATE, R.anim.slide_out_to_left, R.anim.slide_in_from_right)
  }

  fun setStartTime(millis: Long) {
    currentCalendarTrigger.setStartTime(millis)
    refreshCalendarState()
    (view as SceneSettingsDialog).bindRepeating(currentCalendarTrigger)
  }

  fun setEndTime(millis: Long) {
    currentCalendarTrigger.setEndTime(millis)
    refreshCalendarState()
    (view as SceneSettingsDialog).bindRepeating(currentCalendarTrigger)
  }

  fun toggleTimeRange(enabled: Boolean) {
    if (enabled) {
      // Restores the saved times, or 0 when a saved value is null. Right after a selection both
      // are 0, so the first enable gives 0 to 0.
      currentCalendarTrigger.setEndTime(savedEndValue ?: 0)
      currentCalendarTrigger.setStartTime(savedStartValue ?: 0)
    }
    else {
      // These may be null if the trigger had no time range.
      savedStartValue = currentCalendarTrigger.startTime()
      savedEndValue = currentCalendarTrigger.endTime()
      currentCalendarTrigger.setEndTime(null)
      currentCalendarTrigger.setStartTime(null)
    }
    refreshCalendarState()
    (view as SceneSettingsDialog).bindRepeating(currentCalendarTrigger)
  }

  fun setTimeTriggerOffset(offset: Long) {
    // The argument is taken as a magnitude and the current sign is kept. With a current offset of
    // -30, an input of 45 stores -45. With a current offset of 0 the result is positive.
    currentCalendarTrigger.setOffset(if (currentCalendarTrigger.offset() < 0) -offset else offset)
    storeTriggerValue()
    refreshCalendarState()
  }

  fun negateOffset() {
    // Flips the sign, so 20 becomes -20. A zero offset stays 0.
    currentCalendarTrigger.setOffset(-currentCalendarTrigger.offset())
    refreshCalendarState()
    storeTriggerValue()
    (view as SceneSettingsDialog).bindTimeSign(currentCalendarTrigger)
  }

  fun setTriggerType(type: Int) {
    // The offset comes from the value remembered for the new type and is set before the type. For
    // example, switching to SUNSET with sunsetOffset 10 stores offset 10.
    val triggerType = TriggerType.fromValue(type)
    val offset = when (triggerType) {
      TriggerType.TIME -> timeOffset
      TriggerType.SUNRISE -> sunriseOffset
      TriggerType.SUNSET -> sunsetOffset
    }
    currentCalendarTrigger.setOffset(offset)
    currentCalendarTrigger.setType(triggerType)
    refreshCalendarState()

    (view as SceneSettingsDialog).bindTimeAndType(currentCalendarTrigger)
  }

  /**
   * With no current scene an empty list is shown.
   */
  private fun showTriggerList() {
    (view as SceneSettingsDialog).setCalendarTriggers(eventBus.currentScene?.triggers ?: ArrayList())
  }

  /**
   * No-op handlers passed to refreshCalendarState, which drop the write's error and result.
   */
  private object ErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) { }
  }

  private object BooleanIgnorer : (Any?) -> Unit {
    override fun invoke(p1: Any?) { }
  }

  companion object
}

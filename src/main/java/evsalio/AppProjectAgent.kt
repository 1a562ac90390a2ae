/*
 * Keeps the project database and the in-memory project objects in step for the app's screens. Most
 * methods make one database call through runSynchronized, then apply the same change to the shown
 * Project, Zone, Schedule, effect or fixture objects. Many calls return a nullable Throwable, and
 * only a null result lets the in-memory change go ahead; public methods turn that into a Boolean,
 * return it or throw it. The inner SyncBridge is handed to ProjectSyncer at construction. It
 * imports and replaces projects from XML, exports them as Base64, lists local project records and
 * passes alerts and results on to the listener. Projects appear in sync calls as string UIDs made
 * and read by the companion object.
 */
package evsalio

import android.content.Context
import android.os.SystemClock
import app.calendar.TagLogger
import app.calendar.TimeFormatter
import app.dialog.FixtureDetails
import app.extensions.ResourceDims
import app.extensions.toIdList
import app.lighting.convert.XMLProjectConvertor
import app.project.Fixture
import app.project.FixtureEffects
import app.project.FixtureGroup
import app.project.FixtureStyle
import app.project.MatrixArrangement
import app.project.Project
import app.project.Zone
import app.projectsync.ProjectRecord
import app.projectsync.ProjectSyncer
import app.projectsync.SyncMode
import app.projectsync.UserAlertListener
import app.ui.util.toTimestamp
import app.variant.AppVariant
import colour.Color2
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.mobileappkit.cloud.CloudAgent
import fixture.FixtureComponent
import fixture.mapToIds
import effect.BaseEffect
import effect.ColourEffect
import effect.EffectType
import effect.Parameter
import effect.TimedEffect
import lighting.patch.Patch
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary
import android.util.LongSparseArray
import schedule.CalendarTrigger
import schedule.Schedule
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min

/**
 * Every databaseModel call in this class runs inside runSynchronized, so calls on one instance
 * never overlap. Most follow-up changes to in-memory objects happen after the lock is released.
 */
class AppProjectAgent(private val applicationContext: Context,
                      private val evsaLio: EvsaLio,
                      private val databaseModel: DatabaseModel,
                      private val cloudAgent: CloudAgent,
                      private val projectSyncer: ProjectSyncer) {

	/**
	 * Both spacings are read from dimension resources in init and used only when fixtures are laid
	 * out in createFixtures.
	 */
	private val fixtureSpacing: Float
	private val verticalSpacing: Float
	/**
	 * Receives the results, cancels and dialogs that SyncBridge passes on; while it is null those
	 * events are dropped.
	 */
	var listener: SyncCallbacks? = null

	fun getFixtureSpacing(): Float {
		return fixtureSpacing
	}

	/**
	 * Builds a fresh map on every read from the syncer's up-to-date map. Each string key is turned
	 * into a project id by parseUid, so a key without the UID form makes toLong throw.
	 */
	val featureFlags: LongSparseArray<Boolean>
		get() {
			val featureFlags = LongSparseArray<Boolean>()
			for ((key, value) in projectSyncer.getUpToDateMap()) {
				featureFlags.put(ProjectUids.parseUid(key), value)
			}
			return featureFlags
		}

	interface SyncCallbacks {
		fun onResult(result: SyncMode, success: Boolean)
		fun onCancel()
		fun showDialog(style: Int, dialogType: Int, dialog: String?, flags: Int,
		               clickAction: () -> Unit, iconId: Int?, secondAction: () -> Unit)
	}

	/**
	 * Inner class, so it reaches listener, databaseModel and evsaLio of the agent that made it;
	 * init registers one instance as the syncer's delegate.
	 */
	inner class SyncBridge : UserAlertListener {

		override fun onSyncModeChanged(resultType: SyncMode, success: Boolean) {
			listener?.onResult(resultType, success)
		}

		/**
		 * Only the first 100 characters (or fewer, for a shorter string) are searched for the
		 * version, so the DLMFILE tag must begin near the start. The parsed project is stored with
		 * copyProject, and the UID of that stored copy is returned, not the id inside the XML.
		 */
		override fun resolveTitle(name: String, projectString: String): String {
			val stringLength = min(100, projectString.length)
			val substring = projectString.substring(0, stringLength)
			// A missing tag and an unsupported version both throw. For example, a header of
			// <DLMFILE VERSION="2"> passes, while VERSION="3" reaches the final else branch.
			val version = parseXmlVersion(substring)
					?: throw Exception("Could not find XML version: '$substring'")
			if (version == "2") {
				val project = XMLProjectConvertor.parseProject(name, projectString, evsaLio.notifier)
						?: throw Exception("Unable to convert XML into project:\n$projectString")
				runSynchronized { databaseModel.copyProject(project) }
				return formatUid(project.id)
			} else {
				throw Exception("Unknown project XML version: '$version'")
			}
		}

		/**
		 * The pattern needs at least one space after DLMFILE and returns the digits of the VERSION
		 * attribute as text; with no match the result is null.
		 */
		private fun parseXmlVersion(xml: String): String? {
			val result = Regex("<DLMFILE +.*VERSION=\"(\\d+)\".*>").find(xml)
			if (result == null || result.groups.size != 2 || result.groups[1] == null) {
				return null
			}
			return result.groups[1]!!.value
		}

		/**
		 * The parsed project is renamed to updatedName before it replaces the local project with
		 * the id in localProjectUID. A failed parse or a null result from replaceProject both end
		 * in the RuntimeException, and success returns the UID of the replacement.
		 */
		override fun formatMessage(localProjectUID: String, updatedName: String, projectString: String): String {
			val project = XMLProjectConvertor.parseProject(updatedName, projectString, evsaLio.notifier)?.apply {
				name = updatedName
			}
			val result = project?.let {
				// Runs inside the lock so the replacement and reading its id happen as one step.
				runSynchronized { databaseModel.replaceProject(parseUid(localProjectUID), it)?.let { updated -> formatUid(updated.id) } }
			}
			return result ?: throw RuntimeException("Unable to create project from string: $projectString")
		}

		override fun dismiss() {
			listener?.onCancel()
		}

		override fun onUserAlert(style: Int, dialogType: Int, message: String?, flags: Int,
		                         positiveAction: () -> Unit, iconId: Int?, negativeAction: () -> Unit) {
			listener?.showDialog(style, dialogType, message, flags, positiveAction, iconId, negativeAction)
		}

		override fun getTitle(): String {
			return AppVariant.ARCOLIS_DESIGNER.title()
		}

		override fun getMessage(): String {
			return AppVariant.ARCOLIS_DESIGNER.message()
		}

		/**
		 * Deletes the local project that the UID names from the database.
		 */
		override fun showError(localProjectUID: String) {
			runSynchronized { databaseModel.deleteProjectById(parseUid(localProjectUID)) }
		}

		/**
		 * Loads the full project. A missing project gives null; otherwise the result is its Base64
		 * export.
		 */
		override fun buildMessage(localProjectUID: String): String? {
			val project = loadProject(parseUid(localProjectUID))
			return project?.let { XMLProjectConvertor.projectToBase64(it) }
		}

		/**
		 * One record per sparse project, holding its UID, name and last-changed time. A null
		 * project list gives an empty result, not null.
		 */
		override fun getAlerts(): ArrayList<ProjectRecord> {
			val result = ArrayList<ProjectRecord>()
			val projectList = listSparseProjects()
			if (projectList != null) {
				for (p in projectList) {
					result.add(ProjectRecord(formatUid(p.id), p.name, p.lastChangedCalendar.toTimestamp()))
				}
			}
			return result
		}
	}

	/**
	 * formatUid and parseUid are inverses: formatUid(42) gives the prefix followed by 42, and
	 * parseUid of that string gives 42 back.
	 */
	companion object ProjectUids {

		fun formatUid(projectId: Long): String {
			return "ArcolisDesignerLocalProjectUID-$projectId"
		}

		/**
		 * If the prefix is missing, substringAfter returns the whole string, so any input that is
		 * not all digits makes toLong throw NumberFormatException.
		 */
		fun parseUid(projectUid: String): Long {
			return projectUid.substringAfter("ArcolisDesignerLocalProjectUID-").toLong()
		}

		/**
		 * Uses only the current hour of day (0 to 23) in the default time zone; minutes are
		 * dropped before the conversion.
		 */
		fun getCurrentHourTag(): Long {
			val cal = Calendar.getInstance()
			val time = cal.get(Calendar.HOUR_OF_DAY)
			return TimeFormatter.componentsToMillis(time)
		}

	}

	@Synchronized
	private fun <T> runSynchronized(command: () -> T): T {
		return command()
	}

	/**
	 * Counts ticks and calls the function on the tick that brings the count to limit and on every
	 * tick after it. With a limit of zero or less, the first tick already fires.
	 */
	class CountdownCallback(private val limit: Int, private val callbackFunction: () -> Unit) {
		private var count = 0

		fun tick() {
			if (++count >= limit) {
				callbackFunction()
			}
		}
	}

	/**
	 * Makes the fixtures and places their centres in one row, each centre a fixed step from the
	 * last. The returned list is the same object later passed to fixturesCreatedCallback, which
	 * fires only after all count*2 ticks have arrived.
	 */
	fun createFixtures(project: Project, zone: Zone?, initialFixtureDetails: FixtureDetails,
	                   fixturesCreatedCallback: (List<Fixture>) -> Unit): List<Fixture> {
		val shape = initialFixtureDetails.type.defaultShape()
		val size = Fixture.defaultSize()
		val width = shape.widthFor(size, initialFixtureDetails.channelCount, initialFixtureDetails.universe)
		val count = initialFixtureDetails.address
		val space = fixtureSpacing + width
		// Row width from the first left edge to the last right edge: 3 fixtures of width 10 with
		// spacing 2 give 3*12-2 = 34.
		val totalWidth = count * (width + fixtureSpacing) - fixtureSpacing
		val height = shape.heightFor(size, initialFixtureDetails.channelCount, initialFixtureDetails.universe)
		val bounds = project.getBounds()
		// An all-zero bounds rectangle is taken as an empty project, and the row goes at the
		// origin. Otherwise it is centred across the bounds and placed below their bottom, clear
		// of the existing fixtures.
		var x = if (bounds.left == 0f && bounds.top == 0f && bounds.right == 0f && bounds.bottom == 0f) 0f else (bounds.left + bounds.right) * 0.5f
		val y = if (bounds.left == 0f && bounds.top == 0f && bounds.right == 0f && bounds.bottom == 0f) 0f else bounds.bottom + verticalSpacing + (height * 0.5f)
		// Moves the start left so the row of centres is centred on x. In the 3 by 10 example the
		// shift is (34-10)/2 = 12, so the centres fall at x-12, x and x+12.
		x -= (totalWidth - width) * 0.5f

		// The channels asked for are channelCount * universe * the library's channel count.
		// Without an output, each fixture gets a null patch.
		var patches = initialFixtureDetails.output?.findAvailableAddresses(project.fixtures, initialFixtureDetails.address, initialFixtureDetails.channelCount * initialFixtureDetails.universe * initialFixtureDetails.sslLibrary.channelCount)
				?: MutableList(count) { null }
		var firstRun = true
		val returnedFixtures = ArrayList<Fixture>(count)
		// two ticks per fixture: once when it is created and once from the database callback
		val countdown = CountdownCallback(count * 2) {
			fixturesCreatedCallback(returnedFixtures)
		}
		// Only the first call passes isFirst = true, whether or not it returns a fixture.
		for (i in 0 until count) {
			// elementAt throws if the patch list has fewer than count entries.
			val patch = patches.elementAt(i)
			runSynchronized {
				databaseModel.createFixture(
						project, zone,
						initialFixtureDetails.type,
						initialFixtureDetails.channelCount, initialFixtureDetails.universe,
						initialFixtureDetails.sslLibrary.libraryName,
						initialFixtureDetails.sslLibrary,
						x, y,
						shape,
						size,
						patch = patch,
						isFirst = firstRun,
						onCreated = { countdown.tick() }
				)
			}?.let { fixture ->
				project.addFixture(fixture)
				// x moves on only when a fixture was made, so a failed create leaves its slot to
				// the next fixture.
				x += space
				returnedFixtures.add(fixture)
				countdown.tick()
			}
			firstRun = false
		}
		return returnedFixtures
	}

	/**
	 * The database result is not checked; the in-memory moves always run. Each fixture leaves the
	 * zone that matches its additionalZone. A visible target clears that assignment, while a
	 * hidden target takes the fixture and becomes its assigned zone.
	 */
	fun moveFixturesToZone(project: Project, fixtureComponents: Collection<FixtureComponent>,
	                       targetZone: Zone) {
		runSynchronized { databaseModel.moveFixturesToZone(project.id, fixtureComponents, targetZone) }
		for (fixtureHandle in fixtureComponents) {
			val fixture = fixtureHandle.fixture
			project.zones.firstOrNull { it == fixture.additionalZone }?.fixtures?.remove(fixture)
			// Every fixture is already in the global zone.
			if (!targetZone.isVisible) targetZone.fixtures.add(fixture)
			fixture.assignZone(if (targetZone.isVisible) null else targetZone)
		}
	}

	private fun addFixturesToEffect(effect: ColourEffect,
	                                fixtures: ArrayList<Color2>): Throwable? {
		// The colour list is stored on the effect only after the write succeeded.
		val result = runSynchronized { databaseModel.setEffectColours(effect.id, fixtures) }
		if (result == null) {
			effect.setColours(fixtures)
		}
		return result
	}

	/**
	 * Sends only the fixture ids to the database and replaces the effect's fixtures in memory on
	 * success. The Boolean result is true when the write succeeded.
	 */
	private fun updateEffectZones(project: Project, effect: BaseEffect,
	                              fixtures: List<Fixture>): Boolean {
		val fixtureIds = ArrayList<Long>()
		for (fixture in fixtures) {
			fixtureIds.add(fixture.id)
		}
		val result = runSynchronized { databaseModel.setEffectFixtures(project.id, effect.id, fixtureIds) }
		if (result == null) {
			effect.replace(fixtures)
		}
		return result == null
	}

	fun findChannelByName(name: String): SslLibrary {
		return runSynchronized { databaseModel.findSslLibrary(name) }
	}

	fun addScene(project: Project, zone: Zone, name: String): Schedule {
		val scene = runSynchronized { databaseModel.createScene(projectId = project.id, zoneId = zone.id, name = name) }
		zone.scenes.add(scene)
		return scene
	}

	fun addEffect(project: Project, scene: Schedule,
	              effect: BaseEffect,
	              fixtureComponents: Set<FixtureComponent>
	): FixtureEffects? {
		// The new timeline is placed 100 below the level of the first timeline's first effect: a
		// level of 250 gives 150. An empty scene gives 100 - 100 = 0. That first timeline must
		// hold at least one effect, or the index throws.
		val duration = (if (scene.timelines.isNotEmpty()) scene.timelines[0].effects[0].level else 100f) - 100f
		val timeline = runSynchronized {
			databaseModel.addEffectToScene(project.id, scene.dasuid, effect, fixtureComponents.toIdList(), duration)
		}
		if (timeline != null) {
			timeline.getLastEffect().addFixtures(fixtureComponents.mapToIds())
			scene.addTimeline(timeline)
		}
		return timeline
	}

	fun addEffectOfType(project: Project, scene: Schedule,
	                    effectType: EffectType, colour: Color2?, name: String, fixtureComponents: Set<FixtureComponent>): FixtureEffects? {
		// Same placement rule as addEffect, but measured from the scene's minimum value.
		val duration = scene.getMinValue() - 100f
		val timeline = runSynchronized {
			databaseModel.createEffectInScene(project.id, scene.dasuid, effectType, colour, name, fixtureComponents.toIdList(), duration)
		}
		if (timeline != null) {
			timeline.getLastEffect().addFixtures(fixtureComponents.mapToIds())
			scene.addTimeline(timeline)
		}
		return timeline
	}

	/**
	 * Id 0 gets the global zone name; any other id is put into the standard name. The result is
	 * always true.
	 */
	fun addZone(project: Project, id: Int): Boolean {
		val colourSet = project.getUnusedSlot()
		val name = if (id == 0) {
			ArcolisDesignerApplication.instance.getString(R.string.global_zone_name)
		} else {
			ArcolisDesignerApplication.instance.getString(R.string.standard_zone_name, id)
		}
		val zone = runSynchronized { databaseModel.createZone(project.id, false, colourSet, name) }
		project.zones.add(zone)
		return true
	}

	fun isEffectMoveAllowed(eventId: Long, parentEffect: BaseEffect): Boolean {
		return runSynchronized { databaseModel.isEffectMoveAllowed(eventId, parentEffect.id) }
	}

	fun removeCalendarTrigger(project: Project, scene: Schedule?, calendarTrigger: CalendarTrigger): Boolean {
		// The trigger is removed from the scene in memory even when the delete failed; only the
		// return value shows the failure.
		val result = runSynchronized { databaseModel.deleteCalendarTrigger(project.id, calendarTrigger) } == null
		scene?.triggers?.remove(calendarTrigger)
		return result
	}

	/**
	 * Deletes the whole timeline that holds the effect. The result is false for a null scene, for
	 * an effect in no timeline, or for a failed delete.
	 */
	fun removeEffectFromScene(project: Project, scene: Schedule?, effect: BaseEffect): Boolean {
		var result = false
		if (scene != null) {
			val timelineTransaction = scene.getTimelineContaining(effect.id)
			if (timelineTransaction != null) {
				val error = runSynchronized { databaseModel.deleteTimeline(project.id, timelineTransaction.dasuid) }
				if (error == null) {
					scene.timelines.remove(timelineTransaction)
					result = true
				}
			}
		}
		return result
	}

	fun deleteEffectError(eventId: Long, effect: BaseEffect): Throwable? {
		return runSynchronized { databaseModel.deleteEffect(eventId, effect.id) }
	}

	fun removeGroup(project: Project, currentZone: Zone, group: FixtureGroup): Boolean {
		val error = runSynchronized { databaseModel.deleteGroup(project.id, group.dasId) }
		// On success the result is whether currentZone actually held the group, so a group missing
		// from that zone gives false even after the delete.
		return if (error != null) {
			false
		} else {
			currentZone.groups.remove(group)
		}
	}

	/**
	 * zoneId is a position in project.zones, not a zone id. The zone's fixtures lose their zone
	 * assignment before the entry is removed.
	 */
	fun removeZone(project: Project, zoneId: Int): Boolean {
		val zone = project.zones[zoneId]
		val error = runSynchronized { databaseModel.deleteZone(project.id, zone) }
		if (error != null) {
			return false
		} else {
			for (fixtureComponent in zone.fixtures) {
				fixtureComponent.assignZone(null)
			}
			project.zones.removeAt(zoneId)
			return true
		}
	}

	fun listScenes(): List<SslLibrary> {
		return runSynchronized { databaseModel.getSslLibraries() }
	}

	fun getEffectsForProject(projectId: Long): ArrayList<BaseEffect> {
		return runSynchronized {
			// The database returns a map keyed by project id; a null map or a missing key gives an
			// empty list.
			databaseModel.getEffectsByProject(projectId)?.get(projectId) ?: ArrayList()
		}
	}

	fun getEffectList(): ArrayList<BaseEffect> {
		return runSynchronized { databaseModel.getEffects() } ?: ArrayList()
	}

	fun renameEffect(project: Project, effect: BaseEffect, name: String): Boolean {
		val error = runSynchronized { databaseModel.renameEffect(project.id, effect, name) }
		if (error != null) {
			return false
		} else {
			effect.name = name
			return true
		}
	}

	fun renameGroup(project: Project, group: FixtureGroup, name: String): Boolean {
		val error = runSynchronized { databaseModel.renameGroup(project.id, group, name) }
		if (error != null) {
			return false
		} else {
			group.name = name
			return true
		}
	}

	fun renameProject(project: Project, name: String): Boolean {
		if (runSynchronized { databaseModel.renameProject(project.id, name) } != null) {
			return false
		} else {
			project.name = name
			// A successful rename also marks the project as changed now.
			project.lastChangedCalendar = Calendar.getInstance()
			return true
		}
	}

	fun renameZone(project: Project, zone: Zone, name: String): Boolean {
		val error = runSynchronized { databaseModel.renameZone(project.id, zone, name) }
		if (error != null) {
			return false
		} else {
			zone.name = name
			return true
		}
	}

	fun setCalendarTrigger(project: Project, dasuid: Long, calendarTrigger: CalendarTrigger): Boolean {
		val error = runSynchronized { databaseModel.updateCalendarTrigger(project.id, dasuid, calendarTrigger) }
		return (error == null)
	}

	fun updateEffectDetails(project: Project, effect: BaseEffect,
	                        colourArray: ArrayList<Color2>?, duration: Int,
	                        startTime: Long, endTime: Long,
	                        fadeInPercent: Long, fadeOutPercent: Long,
	                        parameters: List<Parameter>?, effectFixtures: List<Fixture>?): Throwable? {
		// A failed write of the times and parameters is returned before the effect is changed.
		val updateError = runSynchronized {
			databaseModel.updateEffect(project.id, effect.id, duration, startTime, endTime, fadeInPercent, fadeOutPercent, parameters)
		}
		if (updateError != null) {
			return updateError
		}
		effect.setTimes(startTime, endTime, fadeInPercent, fadeOutPercent)
		effect.mergeParameters(parameters)
		// Only timed effects take the duration, which is stored as their speed percent.
		if (effect is TimedEffect) {
			effect.setSpeedPercent(duration)
		}
		var result: Throwable?
		result = null
		// A colour failure is returned, and it skips the fixture update below. A failed
		// fixture update still returns null.
		if (effect is ColourEffect && colourArray != null) {
			result = addFixturesToEffect(effect, colourArray)
			if (result != null) {
				return result
			}
		}
		if (effectFixtures != null) {
			updateEffectZones(project, effect, effectFixtures)
		}
		return null
	}

	/**
	 * The new level is taken from neighbours that skip the slot at targetPosition. For levels
	 * [0,100,200,300], position 2 gives (100+300)/2 = 200, position 3 gives 200+100 = 300 and
	 * position 0 gives 100-100 = 0. A one-item list gives 0.
	 */
	fun moveEffect(project: Project, effect: BaseEffect, effectList: List<BaseEffect>, targetPosition: Int): Boolean {
		val target: Float
		if (targetPosition == 0) {
			target = if (effectList.size == 1) 0f else effectList[1].level - 100f
		} else if (targetPosition == effectList.size - 1) {
			target = effectList[targetPosition - 1].level + 100f
		} else {
			target = (effectList[targetPosition - 1].level + effectList[targetPosition + 1].level) / 2
		}
		val result = runSynchronized { databaseModel.setEffectLevel(project.id, effect.id, target) }
		if (result != null) {
			return false
		} else {
			effect.level = target
			return true
		}
	}

	/**
	 * Each default is the effect's current value, so callers pass only the fields they change. A
	 * failed write is thrown, not returned.
	 */
	fun updateEffectTimes(
			project: Project,
			effect: BaseEffect,
			startTime: Long = effect.startTime,
			endTime: Long = effect.endTime,
			fadeInPercentage: Long = effect.fadeInDuration,
			fadeOutPercentage: Long = effect.fadeOutDuration
	) {
		val result = runSynchronized {
			databaseModel.updateEffectTiming(
					project.id,
					effect.id,
					startTime = startTime,
					endTime = endTime,
					fadeIn = fadeInPercentage,
					fadeOut = fadeOutPercentage
			)
		}
		if (result == null) {
			effect.setTimes(
					startTime,
					endTime,
					fadeInPercentage,
					fadeOutPercentage
			)
		} else throw result
	}

	/**
	 * This method and renameFixtures, setShape, setSize, setFixtureProperty and deleteFixtures
	 * ignore the database result and always change the in-memory fixtures.
	 */
	fun setArrangement(project: Project, fixtureComponentSet: Set<FixtureComponent>, targetArrangement: MatrixArrangement) {
		runSynchronized { databaseModel.setFixtureArrangement(project.id, fixtureComponentSet, targetArrangement) }
		for (fixtureHandle in fixtureComponentSet) {
			fixtureHandle.fixture.applyArrangement(targetArrangement)
		}
	}

	fun renameFixtures(project: Project, fixtureComponentSet: Set<FixtureComponent>, newName: String) {
		runSynchronized { databaseModel.renameFixtures(project.id, fixtureComponentSet, newName) }
		for (fixtureHandle in fixtureComponentSet) {
			val config = fixtureHandle.fixture
			config.name = newName
		}
	}

	fun createEffect(projectId: Long,
	                 effectType: EffectType,
	                 sceneId: Long,
	                 name: String,
	                 duration: Int,
	                 startTime: Long,
	                 endTime: Long,
	                 fixtures: ArrayList<Color2>?,
	                 zones: List<Parameter>?): BaseEffect {
		return runSynchronized {
			databaseModel.createEffect(projectId, sceneId, effectType, name, duration, startTime, endTime, fixtures, zones)
		}
	}

	fun setFixtureList(project: Project, fixtureList: List<Fixture>): Boolean {
		return runSynchronized { databaseModel.updateFixtureList(project.id, fixtureList) }
	}

	fun findColour(colour: Color2): FixtureStyle? {
		return runSynchronized { databaseModel.findColour(colour) }
	}

	fun setShape(project: Project, fixtureComponentSet: Set<FixtureComponent>, targetShape: Fixture.FixtureShape) {
		runSynchronized { databaseModel.setFixtureShape(project.id, fixtureComponentSet, targetShape) }
		for (fixtureHandle in fixtureComponentSet) {
			fixtureHandle.changeShape(targetShape)
		}
	}

	/**
	 * Old patches are cleared in the database and in memory first, so a null or empty list just
	 * unpatches every fixture.
	 */
	fun patchFixtures(projectId: Long, fixtures: Collection<Fixture>, patches: Collection<Patch?>?) {
		runSynchronized { databaseModel.clearPatches(projectId, fixtures) }
		for (fixture in fixtures) {
			fixture.clearPatch()
		}
		if (patches.isNullOrEmpty()) {
			return
		}
		// The check comes after the clear. For 3 fixtures and 2 patches, all three stay unpatched
		// and the exception is thrown.
		if (patches.size < fixtures.size) {
			throw RuntimeException("Insufficient patches (#${patches.size}) for number of fixtures (#${fixtures.size})")
		}
		runSynchronized { databaseModel.patchFixtures(projectId, fixtures, patches) }
		// Patches pair with fixtures in iteration order, and any extra patches are not used.
		fixtures.forEachIndexed { index, fixture ->
			fixture.assignPatch(patches.elementAt(index))
		}
	}

	fun setSize(project: Project, fixtureComponentSet: Set<FixtureComponent>, targetSize: Fixture.FixtureSize) {
		runSynchronized { databaseModel.setFixtureSize(project.id, fixtureComponentSet, targetSize) }
		for (fixtureHandle in fixtureComponentSet) {
			fixtureHandle.fixture.applySize(targetSize)
		}
	}

	fun getProjectIdByName(name: String): Long {
		return runSynchronized { databaseModel.getProjectIdByName(name) }
	}

	fun createGroup(project: Project, zone: Zone, groupIndex: Int, selectedFixtureComponents: Set<FixtureComponent>): FixtureGroup {
		val defaultName = ArcolisDesignerApplication.instance.getString(R.string.design_screen_initial_group_name, groupIndex)
		val group = runSynchronized { databaseModel.createGroup(project.id, zone.id, defaultName, selectedFixtureComponents.toIdList()) }
		zone.groups.add(group)
		group.fixtures.addAll(selectedFixtureComponents.mapToIds())
		return group
	}

	/**
	 * The property value is stored as each fixture's rotation.
	 */
	fun setFixtureProperty(project: Project, fixtureComponentSet: Set<FixtureComponent>, property: Int) {
		runSynchronized { databaseModel.setFixtureProperty(project.id, fixtureComponentSet, property) }
		for (fixtureHandle in fixtureComponentSet) {
			fixtureHandle.fixture.rotation = property
		}
	}

	/**
	 * The links are written and added to the project under one lock hold; the result is always
	 * true.
	 */
	fun addEffectsToZones(project: Project, effectsToZoneMap: LinkedHashMap<BaseEffect, Zone>): Boolean {
		return runSynchronized {
			val effects = databaseModel.addEffectsToZones(project.id, effectsToZoneMap)
			project.addZoneLinks(effects)
			true
		}
	}

	/**
	 * The sync request is made before the commit.
	 */
	fun save(cloudSync: Boolean) {
		if (cloudSync) {
			projectSyncer.requestImmediateSync()
		}
		runSynchronized { databaseModel.commit() }
	}

	/**
	 * On success the group's fixtures are replaced as a whole by fixtureList.
	 */
	fun setGroupFixtures(projectId: Long, group: FixtureGroup, fixtureList: List<Fixture>): Boolean {
		val error = runSynchronized { databaseModel.setGroupFixtures(projectId, group.dasId, fixtureList) }
		if (error != null) {
			return false
		} else {
			group.fixtures.clear()
			group.fixtures.addAll(fixtureList)
			return true
		}
	}

	fun deleteFixtures(project: Project, fixtureComponentSet: Set<FixtureComponent>) {
		runSynchronized { databaseModel.deleteFixtures(project.id, fixtureComponentSet) }
		for (fixtureHandle in fixtureComponentSet) {
			project.removeFixture(fixtureHandle.fixture)
		}
	}

	/** The saved colour palette. */
	fun colours(): List<FixtureStyle> {
		return runSynchronized { databaseModel.getColours() }
	}

	fun saveColour(databaseColour: FixtureStyle) {
		runSynchronized { databaseModel.saveColour(databaseColour) }
	}

	fun deleteProject(project: Project): Boolean {
		val error = runSynchronized { databaseModel.deleteProject(project) }
		return error == null
	}

	/**
	 * Deletes every project stored on this device (the Projects screen offers it on sign-out).
	 * With clearSyncRecords the sync records go too: a later sync then sees no local deletion, so
	 * it leaves the cloud copies in place and downloads them as new.
	 */
	fun markProjectsForDeletion(clearSyncRecords: Boolean) {
		listSparseProjects()?.forEach { deleteProject(it) }
		if (clearSyncRecords) {
			projectSyncer.refresh()
		}
	}

	/**
	 * A null argument leaves that field unchanged, except settings: label is always assigned, so a
	 * null settings clears it.
	 */
	fun updateScenes(project: Project, sceneList: List<Schedule>, title: String? = null,
	                 priority: Int? = null, level: Int? = null, settings: String? = null,
	                 enabledState: Boolean? = null): Boolean {
		val error = runSynchronized { databaseModel.updateScenes(project.id, sceneList, title, priority, level, settings, enabledState) }
		if (error != null) {
			return false
		} else {
			for (scheduleTransaction in sceneList) {
				title?.let { scheduleTransaction.name = it }
				priority?.let { scheduleTransaction.priority = it }
				level?.let { scheduleTransaction.level = it }
				scheduleTransaction.label = settings
				enabledState?.let { scheduleTransaction.enabled = it }
			}
			return true
		}
	}

	/** Opens the project database, making its schema on the first start; closeDatabase closes it. */
	fun initialize() {
		runSynchronized { databaseModel.writableDatabase }
	}

	fun closeDatabase() {
		runSynchronized { databaseModel.close() }
	}

	/**
	 * The scene is removed from the first zone that holds it, and the search stops there.
	 */
	fun deleteScene(project: Project, scene: Schedule): Boolean {
		val error = runSynchronized { databaseModel.deleteScene(project, scene) }
		if (error != null) {
			return false
		} else {
			for (zone in project.zones) {
				if (zone.scenes.remove(scene)) {
					break
				}
			}
			return true
		}
	}

	/**
	 * elapsedRealtime is a monotonic clock, so the logged time is not affected by changes to the
	 * wall clock.
	 */
	fun listSparseProjects(): ArrayList<Project>? {
		val startTime = SystemClock.elapsedRealtime()
		val projects = runSynchronized { databaseModel.getSparseProjects() }
		TagLogger.debug("AppProjectAgent", "Sparse project list loaded in ${SystemClock.elapsedRealtime() - startTime} ms")
		return projects
	}

	fun isEffectUsed(effect: BaseEffect): Boolean {
		return (runSynchronized { databaseModel.countEffectUses(effect.id) } > 0)
	}

	fun listAllProjects(): ArrayList<Project> {
		return runSynchronized { databaseModel.getProjects() } ?: ArrayList<Project>()
	}

	fun getProjectCopy(project: Project): Project {
		return runSynchronized { databaseModel.copyProject(project) }
	}

	fun loadProject(projectId: Long): Project? {
		val startTime = SystemClock.elapsedRealtime()
		val project = runSynchronized { databaseModel.loadProject(projectId) }
		TagLogger.debug("AppProjectAgent", "Full project loaded in ${SystemClock.elapsedRealtime() - startTime} ms")
		return project
	}

	/**
	 * The start time is the current hour from getCurrentHourTag. With a null scene, the trigger is
	 * stored with no scene id and is not added to any in-memory list.
	 */
	fun createCalendarTrigger(project: Project, scene: Schedule?): CalendarTrigger {
		val currentHour = getCurrentHourTag()
		val trigger = runSynchronized {
			databaseModel.createCalendarTrigger(
					project.id,
					scene?.dasuid,
					startTime = currentHour
			)
		}
		scene?.triggers?.add(trigger)
		return trigger
	}

	fun addChannel(projectId: Long, channel: LightChannel): LightChannel {
		return runSynchronized { databaseModel.addChannel(projectId, channel) }
	}

	/**
	 * Runs after the constructor parameters are stored, so applicationContext and projectSyncer
	 * are ready. From here on, sync events reach this agent through the new SyncBridge.
	 */
	init {
		fixtureSpacing = ResourceDims.dimension(applicationContext.resources, R.dimen.fixture_default_arbitrary_spacing)
		verticalSpacing = ResourceDims.dimension(applicationContext.resources, R.dimen.fixture_vertical_arbitrary_spacing)
		projectSyncer.setDelegate(SyncBridge())
	}

}

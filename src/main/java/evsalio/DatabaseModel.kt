package evsalio

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.LongSparseArray
import app.database.DatabaseAgent
import app.project.Fixture
import app.project.Fixture.FixtureLayout
import app.project.Fixture.FixtureShape
import app.project.Fixture.FixtureSize
import app.project.FixtureEffects
import app.project.FixtureGroup
import app.project.FixtureStyle
import app.project.MatrixArrangement
import app.project.Project
import app.project.Zone
import app.project.ZoneColour
import colour.Color2
import com.gartaro.arcolis.R
import dmx.address.DmxPatch
import effect.BaseEffect
import effect.ColourChaserEffect
import effect.ColourEffect
import effect.CurveEffect
import effect.EffectType
import effect.Parameter
import effect.RainbowEffect
import effect.SparkleEffect
import effect.StaticBasicEffect
import effect.TimedEffect
import effects.BouncingEffect
import effects.BurstEffect
import effects.KnightRiderEffect
import effects.MatrixCameraEffect
import effects.MatrixFireEffect
import effects.MatrixGraphEffect
import effects.MatrixRainEffect
import effects.MatrixSweepEffect
import effects.RandomFillEffect
import effects.SweepArcEffect
import fixture.FixtureComponent
import lighting.patch.Patch
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary
import schedule.CalendarTrigger
import schedule.Schedule
import java.util.Calendar
import java.util.IdentityHashMap

/**
 * The app's local store of projects, fixture profiles, starred effects and the saved colour
 * palette, in SQLite.
 *
 * A project holds zones (the first is the global zone), fixtures with their profile, shape, size,
 * rotation, matrix arrangement and DMX patch, and, per zone, fixture groups and scenes. A scene
 * holds calendar triggers and timelines; a timeline holds effects with their colours, parameters,
 * level, timing and fixtures. Effects outside any timeline are the starred effects. Fixture
 * profiles (SSL libraries and their channels) and the palette are shared by all projects.
 *
 * Every edit runs in its own transaction and is on disk when the method returns, and stamps the
 * project it touched with the time of the edit, which the cloud sync compares.
 *
 * Methods that return a Throwable return null on success and the error on failure; the others
 * throw.
 *
 * @param name the database file, or null for the app's own
 */
class DatabaseModel(private val context: Context, name: String?) :
		DatabaseAgent(context, name ?: "arcolis_designer.db", 1) {

	private val database: SQLiteDatabase
		get() = getWriteableDatabaseOrThrow()

	override fun onConfigure(database: SQLiteDatabase) {
		// Deleting a project, zone, scene, timeline or effect deletes what it holds.
		database.setForeignKeyConstraintsEnabled(true)
	}

	override fun onCreate(database: SQLiteDatabase) {
		SCHEMA.forEach { database.execSQL(it) }
	}

	/** There is only version 1. */
	override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
	}

	//region Transactions
	private fun <T> write(block: (SQLiteDatabase) -> T): T =
			usingDatabase(database = database, transaction = true) { block(it) }

	private fun <T> read(block: (SQLiteDatabase) -> T): T =
			usingDatabase(database = database) { block(it) }

	/** Runs an edit of a project; the error, if any, is returned instead of thrown. */
	private fun attempt(projectId: Long?, block: (SQLiteDatabase) -> Unit): Throwable? {
		return try {
			write(block)
			projectId?.let { markChanged(it) }
			null
		} catch (t: Throwable) {
			t
		}
	}

	/** Stamps the project with the time of the edit. */
	private fun markChanged(projectId: Long) {
		write { db ->
			db.update("project", ContentValues().apply { put("last_changed", System.currentTimeMillis()) },
					"_id = ?", arrayOf(projectId.toString()))
		}
	}

	/** Every edit has stamped its project already: nothing waits to be committed. */
	fun commit() {
	}
	//endregion

	//region Projects
	/**
	 * Creates an empty project with its global zone and returns its id. (Names need not be
	 * unique: every call creates a project.)
	 */
	fun getProjectIdByName(name: String): Long {
		val projectId = write { db ->
			val id = insertOrThrow(db, "project", ContentValues().apply {
				put("name", name)
				put("last_changed", System.currentTimeMillis())
			})
			insertOrThrow(db, "zone", ContentValues().apply {
				put("project_id", id)
				putRandomUuid("uid")
				put("name", context.getString(R.string.global_zone_name))
				put("is_global", 1)
				put("colour", ZoneColour.GLOBAL.ordinal)
			})
			id
		}
		return projectId
	}

	/** Every project with its zones and fixtures but without groups, scenes and effects. */
	fun getSparseProjects(): ArrayList<Project> = read { db ->
		val libraries = loadLibraries(db)
		projectIds(db).mapNotNullTo(ArrayList()) { loadProject(db, it, libraries, false) }
	}

	/** Every project, whole. */
	fun getProjects(): ArrayList<Project> = read { db ->
		val libraries = loadLibraries(db)
		projectIds(db).mapNotNullTo(ArrayList()) { loadProject(db, it, libraries, true) }
	}

	/** The whole project, or null when there is none with that id. */
	fun loadProject(projectId: Long): Project? = read { db ->
		loadProject(db, projectId, loadLibraries(db), true)
	}

	/**
	 * Stores the project and all it holds as a new project, and sets its id to the new one.
	 * Returns the stored project as loaded back, with the ids of every part.
	 */
	fun copyProject(project: Project): Project {
		val projectId = write { db ->
			val id = insertOrThrow(db, "project", ContentValues().apply {
				put("name", project.name)
				put("last_changed", project.lastChangedCalendar.timeInMillis)
			})
			insertContent(db, id, project)
			id
		}
		project.id = projectId
		return loadProject(projectId)!!
	}

	/**
	 * Replaces the content of the stored project [projectId] with that of [project], keeping the id.
	 * Returns the stored project as loaded back, or null when there is no project with that id.
	 */
	fun replaceProject(projectId: Long, project: Project): Project? {
		val exists = write { db ->
			val rows = db.update("project", ContentValues().apply {
				put("name", project.name)
				put("last_changed", project.lastChangedCalendar.timeInMillis)
			}, "_id = ?", arrayOf(projectId.toString()))
			if (rows == 1) {
				// Zones take their groups and scenes with them, and fixtures their links.
				db.delete("fixture", "project_id = ?", arrayOf(projectId.toString()))
				db.delete("zone", "project_id = ?", arrayOf(projectId.toString()))
				insertContent(db, projectId, project)
			}
			rows == 1
		}
		return if (exists) loadProject(projectId) else null
	}

	fun renameProject(projectId: Long, name: String): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("project", ContentValues().apply { put("name", name) },
				"_id = ?", arrayOf(projectId.toString())), "project #$projectId")
	}

	fun deleteProject(project: Project): Throwable? = attempt(null) { db ->
		checkRows(db.delete("project", "_id = ?", arrayOf(project.id.toString())), "project #${project.id}")
	}

	fun deleteProjectById(projectId: Long) {
		write { db -> db.delete("project", "_id = ?", arrayOf(projectId.toString())) }
	}
	//endregion

	//region Zones and groups
	fun createZone(projectId: Long, isGlobal: Boolean, colour: ZoneColour, name: String): Zone {
		val zoneId = write { db ->
			insertOrThrow(db, "zone", ContentValues().apply {
				put("project_id", projectId)
				putRandomUuid("uid")
				put("name", name)
				put("is_global", if (isGlobal) 1 else 0)
				put("colour", colour.ordinal)
			})
		}
		markChanged(projectId)
		return readRow("zone", zoneId, ::zoneAt)
	}

	/** The row of [table] with the given id, read by [rowAt]. */
	private fun <T> readRow(table: String, id: Long, rowAt: (Cursor) -> T): T = read { db ->
		db.rawQuery("SELECT * FROM $table WHERE _id = ?", arrayOf(id.toString())).use { cursor ->
			cursor.moveToFirst()
			rowAt(cursor)
		}
	}

	fun renameZone(projectId: Long, zone: Zone, name: String): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("zone", ContentValues().apply { put("name", name) },
				"_id = ? AND project_id = ?", arrayOf(zone.id.toString(), projectId.toString())), "zone #${zone.id}")
	}

	/** Deletes the zone with its groups and scenes; its fixtures stay in the project. */
	fun deleteZone(projectId: Long, zone: Zone): Throwable? = attempt(projectId) { db ->
		checkRows(db.delete("zone", "_id = ? AND project_id = ?",
				arrayOf(zone.id.toString(), projectId.toString())), "zone #${zone.id}")
	}

	/** Creates a group of the given fixtures in the zone. The group is returned without fixtures. */
	fun createGroup(projectId: Long, zoneId: Long, name: String, fixtureIds: List<Long>): FixtureGroup {
		val uid = java.util.UUID.randomUUID().toString()
		val groupId = write { db ->
			val id = insertOrThrow(db, "fixture_group", ContentValues().apply {
				put("zone_id", zoneId)
				put("uid", uid)
				put("name", name)
			})
			insertGroupFixtures(db, id, fixtureIds)
			id
		}
		markChanged(projectId)
		return FixtureGroup(groupId, uid, name)
	}

	fun renameGroup(projectId: Long, group: FixtureGroup, name: String): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("fixture_group", ContentValues().apply { put("name", name) },
				"uid = ? AND $ZONE_IN_PROJECT", arrayOf(group.dasId ?: "", projectId.toString())), "group ${group.dasId}")
	}

	fun deleteGroup(projectId: Long, groupUid: String?): Throwable? = attempt(projectId) { db ->
		checkRows(db.delete("fixture_group", "uid = ? AND $ZONE_IN_PROJECT",
				arrayOf(groupUid ?: "", projectId.toString())), "group $groupUid")
	}

	/** Makes the group hold exactly the given fixtures, in their order. */
	fun setGroupFixtures(projectId: Long, groupUid: String?, fixtures: List<Fixture>): Throwable? = attempt(projectId) { db ->
		val groupId = db.rawQuery("SELECT _id FROM fixture_group WHERE uid = ? AND $ZONE_IN_PROJECT",
				arrayOf(groupUid ?: "", projectId.toString())).use { cursor ->
			if (cursor.moveToFirst()) cursor.getLong(0) else throw createError("No group $groupUid in project #$projectId")
		}
		db.delete("group_fixture", "group_id = ?", arrayOf(groupId.toString()))
		insertGroupFixtures(db, groupId, fixtures.map { it.id })
	}
	//endregion

	//region Fixtures
	/**
	 * Stores a new fixture of the given profile and returns it; [onCreated] runs once it is stored.
	 * The fixture is in [zone] besides the global zone, unless that is the global zone. The first
	 * fixture of a batch ([isFirst]) marks the project as edited.
	 */
	fun createFixture(project: Project, zone: Zone?,
	                  layout: FixtureLayout,
	                  width: Int, height: Int,
	                  name: String,
	                  sslLibrary: SslLibrary,
	                  x: Float, y: Float,
	                  shape: FixtureShape,
	                  size: FixtureSize,
	                  patch: Patch?,
	                  isFirst: Boolean,
	                  onCreated: () -> Unit): Fixture? {
		val additionalZone = zone?.takeIf { !it.isVisible }
		val fixtureId = write { db ->
			val libraryId = storeLibrary(db, sslLibrary)
			insertOrThrow(db, "fixture", ContentValues().apply {
				put("project_id", project.id)
				putRandomUuid("uid")
				put("zone_id", additionalZone?.id)
				put("layout", layout.ordinal)
				put("width", width)
				put("height", height)
				put("name", name)
				put("library_id", libraryId)
				put("pos_x", x)
				put("pos_y", y)
				put("shape", shape.ordinal)
				put("size", size.ordinal)
				put("rotation", 0)
				put("arrangement", MatrixArrangement.default.ordinal)
				putPatch(this, patch)
			})
		}
		if (isFirst) markChanged(project.id)
		val fixture = read { db ->
			db.rawQuery("SELECT * FROM fixture WHERE _id = ?", arrayOf(fixtureId.toString())).use { cursor ->
				if (cursor.moveToFirst()) {
					Fixture(
						id = fixtureId,
						dasUid = cursor.string("uid"),
						zone = additionalZone,
						layout = layout,
						width = width,
						height = height,
						name = name,
						sslLibrary = sslLibrary,
						posX = x,
						posY = y,
						shape = shape,
						size = size,
						rotation = 0,
						matrixArrangement = MatrixArrangement.default,
						patch = patch
					)
				} else null
			}
		}
		if (fixture != null) onCreated()
		return fixture
	}

	/** Stores the place, rotation, look, zone and patch of each fixture as they are in memory. */
	fun updateFixtureList(projectId: Long, fixtures: List<Fixture>): Boolean {
		return attempt(projectId) { db ->
			fixtures.forEach { fixture ->
				db.update("fixture", ContentValues().apply {
					put("name", fixture.name)
					put("zone_id", fixture.additionalZone?.id)
					put("width", fixture.width)
					put("height", fixture.height)
					put("pos_x", fixture.posX)
					put("pos_y", fixture.posY)
					put("shape", fixture.shape.ordinal)
					put("size", fixture.size.ordinal)
					put("rotation", fixture.rotation)
					put("arrangement", fixture.matrixArrangement?.ordinal)
					putPatch(this, fixture.patch)
				}, "_id = ? AND project_id = ?", arrayOf(fixture.id.toString(), projectId.toString()))
			}
		} == null
	}

	/** Puts the fixtures in [zone] besides the global zone; moving them to the global zone takes them out of any other. */
	fun moveFixturesToZone(projectId: Long, fixtureComponents: Collection<FixtureComponent>, zone: Zone): Throwable? =
			updateFixtures(projectId, fixtureComponents, ContentValues().apply {
				put("zone_id", if (zone.isVisible) null else zone.id)
			})

	fun setFixtureArrangement(projectId: Long, fixtureComponents: Collection<FixtureComponent>, arrangement: MatrixArrangement): Throwable? =
			updateFixtures(projectId, fixtureComponents, ContentValues().apply { put("arrangement", arrangement.ordinal) })

	fun renameFixtures(projectId: Long, fixtureComponents: Collection<FixtureComponent>, name: String): Throwable? =
			updateFixtures(projectId, fixtureComponents, ContentValues().apply { put("name", name) })

	fun setFixtureShape(projectId: Long, fixtureComponents: Collection<FixtureComponent>, shape: FixtureShape): Throwable? =
			updateFixtures(projectId, fixtureComponents, ContentValues().apply { put("shape", shape.ordinal) })

	fun setFixtureSize(projectId: Long, fixtureComponents: Collection<FixtureComponent>, size: FixtureSize): Throwable? =
			updateFixtures(projectId, fixtureComponents, ContentValues().apply { put("size", size.ordinal) })

	/** Sets the rotation, in degrees, of the fixtures. */
	fun setFixtureProperty(projectId: Long, fixtureComponents: Collection<FixtureComponent>, rotation: Int): Throwable? =
			updateFixtures(projectId, fixtureComponents, ContentValues().apply { put("rotation", rotation) })

	/** Deletes the fixtures; they leave their groups and effects too. */
	fun deleteFixtures(projectId: Long, fixtureComponents: Collection<FixtureComponent>): Throwable? = attempt(projectId) { db ->
		fixtureComponents.forEach { component ->
			db.delete("fixture", "_id = ? AND project_id = ?", arrayOf(component.fixture.id.toString(), projectId.toString()))
		}
	}

	fun clearPatches(projectId: Long, fixtures: Collection<Fixture>): Throwable? = attempt(projectId) { db ->
		val values = ContentValues().apply { putPatch(this, null) }
		fixtures.forEach { fixture ->
			db.update("fixture", values, "_id = ? AND project_id = ?", arrayOf(fixture.id.toString(), projectId.toString()))
		}
	}

	/** Patches the fixtures to the patches in the same order. */
	fun patchFixtures(projectId: Long, fixtures: Collection<Fixture>, patches: Collection<Patch?>): Throwable? = attempt(projectId) { db ->
		fixtures.forEachIndexed { index, fixture ->
			db.update("fixture", ContentValues().apply { putPatch(this, patches.elementAt(index)) },
					"_id = ? AND project_id = ?", arrayOf(fixture.id.toString(), projectId.toString()))
		}
	}

	private fun updateFixtures(projectId: Long, fixtureComponents: Collection<FixtureComponent>, values: ContentValues): Throwable? =
			attempt(projectId) { db ->
				fixtureComponents.forEach { component ->
					db.update("fixture", values, "_id = ? AND project_id = ?",
							arrayOf(component.fixture.id.toString(), projectId.toString()))
				}
			}
	//endregion

	//region Scenes and calendar triggers
	fun createScene(projectId: Long, zoneId: Long, name: String): Schedule {
		val sceneId = write { db ->
			insertOrThrow(db, "scene", ContentValues().apply {
				put("zone_id", zoneId)
				putRandomUuid("uid")
				put("name", name)
				put("priority", 0)
				put("level", 0)
				put("enabled", 1)
			})
		}
		markChanged(projectId)
		return readRow("scene", sceneId, ::sceneAt)
	}

	/**
	 * Sets the given settings of the scenes: name, port trigger (priority), loop count (level),
	 * jump-to scene (settings, set even when null) and whether it is written to the device.
	 */
	fun updateScenes(projectId: Long, scenes: List<Schedule>, title: String?, priority: Int?,
	                 level: Int?, settings: String?, enabledState: Boolean?): Throwable? = attempt(projectId) { db ->
		val values = ContentValues().apply {
			title?.let { put("name", it) }
			priority?.let { put("priority", it) }
			level?.let { put("level", it) }
			put("label", settings)
			enabledState?.let { put("enabled", if (it) 1 else 0) }
		}
		scenes.forEach { scene ->
			db.update("scene", values, "uid = ? AND $ZONE_IN_PROJECT", arrayOf(scene.dasuid, projectId.toString()))
		}
	}

	fun deleteScene(project: Project, scene: Schedule): Throwable? = attempt(project.id) { db ->
		checkRows(db.delete("scene", "uid = ? AND $ZONE_IN_PROJECT", arrayOf(scene.dasuid, project.id.toString())),
				"scene ${scene.dasuid}")
	}

	/** A new time trigger of the scene (none when sceneUid is null) at [startTime], on every day. */
	fun createCalendarTrigger(projectId: Long, sceneUid: String?, startTime: Long): CalendarTrigger {
		val trigger = CalendarTrigger(
			id = -1L,
			triggerType = CalendarTrigger.TriggerType.TIME,
			time = startTime,
			dayType = CalendarTrigger.DayType.fromValue(0),
			dateParam1 = null,
			dateParam2 = null,
			startMonth = null,
			startDay = null,
			endMonth = null,
			endDay = null,
			repeatingInterval = null,
			repeatingStop = null
		)
		val triggerId = write { db ->
			val sceneId = sceneUid?.let { sceneId(db, projectId, it) }
			insertOrThrow(db, "calendar_trigger", triggerValues(trigger).apply { put("scene_id", sceneId) })
		}
		markChanged(projectId)
		return readRow("calendar_trigger", triggerId, ::triggerAt)
	}

	/** Stores the trigger's settings; the row is found by the trigger's own id. */
	fun updateCalendarTrigger(projectId: Long, dasuid: Long, trigger: CalendarTrigger): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("calendar_trigger", triggerValues(trigger), "_id = ?", arrayOf(trigger.id.toString())),
				"calendar trigger #${trigger.id}")
	}

	fun deleteCalendarTrigger(projectId: Long, trigger: CalendarTrigger): Throwable? = attempt(projectId) { db ->
		checkRows(db.delete("calendar_trigger", "_id = ?", arrayOf(trigger.id.toString())), "calendar trigger #${trigger.id}")
	}
	//endregion

	//region Effects
	/**
	 * Adds a copy of [effect] at [level], in a new timeline of the scene, on the given fixtures.
	 * The timeline's effect is returned without fixtures.
	 */
	fun addEffectToScene(projectId: Long, sceneUid: String, effect: BaseEffect,
	                     fixtureIds: List<Long>, level: Float): FixtureEffects? =
			addTimeline(projectId, sceneUid, effect, fixtureIds, level)

	/**
	 * Adds a new effect of the given type, with its default parameters and the given colour (or
	 * its default colours), in a new timeline of the scene, on the given fixtures. The timeline's
	 * effect is returned without fixtures.
	 */
	fun createEffectInScene(projectId: Long, sceneUid: String, effectType: EffectType, colour: Color2?,
	                        name: String, fixtureIds: List<Long>, level: Float): FixtureEffects? {
		val effect = newEffect(effectType, -1L, name, level, arrayOf())
		if (effect is ColourEffect) {
			effect.setColours(if (colour != null) listOf(colour) else effect.defaultColours)
		}
		return addTimeline(projectId, sceneUid, effect, fixtureIds, level)
	}

	/**
	 * Stores a starred effect, outside any scene, and returns it. The starred effects are shared by
	 * all projects, so the project and scene it was starred in are not kept.
	 */
	fun createEffect(projectId: Long, sceneId: Long, effectType: EffectType, name: String, speed: Int,
	                 startTime: Long, endTime: Long, colours: List<Color2>?,
	                 parameters: List<Parameter>?): BaseEffect {
		val effect = newEffect(effectType, -1L, name, 0f,
				parameters?.map { it.describe() }?.toTypedArray() ?: arrayOf())
		effect.setTimes(startTime, endTime, 0L, 0L)
		if (colours != null && effect is ColourEffect) effect.setColours(colours)
		if (effect is TimedEffect) effect.setSpeedPercent(speed)
		val effectId = write { db -> insertEffect(db, null, effect, effect.level, emptyList()) }
		return read { db -> loadEffect(db, effectId, null)!! }
	}

	/** The starred effects. */
	fun getEffects(): ArrayList<BaseEffect> = read { db ->
		db.rawQuery("SELECT _id FROM effect WHERE timeline_id IS NULL ORDER BY _id", null).use { cursor ->
			val ids = ArrayList<Long>()
			while (cursor.moveToNext()) ids.add(cursor.getLong(0))
			ids
		}.mapNotNullTo(ArrayList()) { loadEffect(db, it, null) }
	}

	/** The effects in the project's scenes, with their fixtures, under the project's id. */
	fun getEffectsByProject(projectId: Long): HashMap<Long, ArrayList<BaseEffect>> = read { db ->
		val fixtures = HashMap<Long, Fixture>()
		loadProject(db, projectId, loadLibraries(db), false)?.fixtures?.forEach { fixtures[it.id] = it }
		val effectIds = db.rawQuery("SELECT effect._id FROM effect " +
				"JOIN timeline ON effect.timeline_id = timeline._id " +
				"JOIN scene ON timeline.scene_id = scene._id " +
				"JOIN zone ON scene.zone_id = zone._id " +
				"WHERE zone.project_id = ? ORDER BY effect._id", arrayOf(projectId.toString())).use { cursor ->
			val ids = ArrayList<Long>()
			while (cursor.moveToNext()) ids.add(cursor.getLong(0))
			ids
		}
		hashMapOf(projectId to effectIds.mapNotNullTo(ArrayList()) { loadEffect(db, it, fixtures) })
	}

	/** The number of timelines that hold the effect: 0 for a starred effect. */
	fun countEffectUses(effectId: Long): Int = read { db ->
		db.rawQuery("SELECT COUNT(*) FROM effect WHERE _id = ? AND timeline_id IS NOT NULL",
				arrayOf(effectId.toString())).use { cursor ->
			if (cursor.moveToFirst()) cursor.getInt(0) else 0
		}
	}

	/** Whether the effect is in a scene of the project, where it can be moved. */
	fun isEffectMoveAllowed(projectId: Long, effectId: Long): Boolean = read { db ->
		db.rawQuery("SELECT COUNT(*) FROM effect " +
				"JOIN timeline ON effect.timeline_id = timeline._id " +
				"JOIN scene ON timeline.scene_id = scene._id " +
				"JOIN zone ON scene.zone_id = zone._id " +
				"WHERE effect._id = ? AND zone.project_id = ?",
				arrayOf(effectId.toString(), projectId.toString())).use { cursor ->
			cursor.moveToFirst() && cursor.getInt(0) > 0
		}
	}

	/** Deletes the effect (a starred one, or one in a scene of the project). */
	fun deleteEffect(projectId: Long, effectId: Long): Throwable? = attempt(projectId) { db ->
		checkRows(db.delete("effect", "_id = ?", arrayOf(effectId.toString())), "effect #$effectId")
	}

	/** Deletes the timeline and its effects. */
	fun deleteTimeline(projectId: Long, timelineUid: String): Throwable? = attempt(projectId) { db ->
		checkRows(db.delete("timeline", "uid = ? AND scene_id IN (SELECT scene._id FROM scene " +
				"JOIN zone ON scene.zone_id = zone._id WHERE zone.project_id = ?)",
				arrayOf(timelineUid, projectId.toString())), "timeline $timelineUid")
	}

	fun renameEffect(projectId: Long, effect: BaseEffect, name: String): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("effect", ContentValues().apply { put("name", name) },
				"_id = ?", arrayOf(effect.id.toString())), "effect #${effect.id}")
	}

	fun setEffectLevel(projectId: Long, effectId: Long, level: Float): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("effect", ContentValues().apply { put("level", level) },
				"_id = ?", arrayOf(effectId.toString())), "effect #$effectId")
	}

	fun updateEffectTiming(projectId: Long, effectId: Long, startTime: Long, endTime: Long,
	                       fadeIn: Long, fadeOut: Long): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("effect", ContentValues().apply {
			put("start_time", startTime)
			put("end_time", endTime)
			put("fade_in", fadeIn)
			put("fade_out", fadeOut)
		}, "_id = ?", arrayOf(effectId.toString())), "effect #$effectId")
	}

	/**
	 * Stores the effect's speed and timing, and merges the parameters as the effect does: each
	 * given one replaces the stored one at its place, and later stored ones stay. Null parameters
	 * clear them.
	 */
	fun updateEffect(projectId: Long, effectId: Long, speed: Int, startTime: Long, endTime: Long,
	                 fadeIn: Long, fadeOut: Long, parameters: List<Parameter>?): Throwable? = attempt(projectId) { db ->
		checkRows(db.update("effect", ContentValues().apply {
			put("speed", speed)
			put("start_time", startTime)
			put("end_time", endTime)
			put("fade_in", fadeIn)
			put("fade_out", fadeOut)
		}, "_id = ?", arrayOf(effectId.toString())), "effect #$effectId")
		if (parameters == null) {
			db.delete("effect_parameter", "effect_id = ?", arrayOf(effectId.toString()))
		} else {
			val merged = ArrayList(loadParameters(db, effectId))
			parameters.forEachIndexed { index, parameter ->
				if (index < merged.size) merged[index] = parameter.describe() else merged.add(parameter.describe())
			}
			insertParameters(db, effectId, merged)
		}
	}

	/** Replaces the effect's colours. */
	fun setEffectColours(effectId: Long, colours: List<Color2>): Throwable? = attempt(projectOfEffect(effectId)) { db ->
		db.delete("effect_colour", "effect_id = ?", arrayOf(effectId.toString()))
		insertColours(db, effectId, colours)
	}

	/** Makes the effect run on exactly the given fixtures, in their order. */
	fun setEffectFixtures(projectId: Long, effectId: Long, fixtureIds: List<Long>): Throwable? = attempt(projectId) { db ->
		db.delete("effect_fixture", "effect_id = ?", arrayOf(effectId.toString()))
		insertEffectFixtures(db, effectId, fixtureIds)
	}

	/**
	 * Adds each effect, in a new scene of its zone named after the effect, on the zone's fixtures.
	 * Returns the new scenes by zone id, with an entry (maybe empty) for every zone of the project.
	 */
	fun addEffectsToZones(projectId: Long, effectsToZoneMap: LinkedHashMap<BaseEffect, Zone>): LongSparseArray<MutableCollection<Schedule>> {
		val sceneUids = write { db ->
			effectsToZoneMap.map { (effect, zone) ->
				val uid = java.util.UUID.randomUUID().toString()
				val sceneId = insertOrThrow(db, "scene", ContentValues().apply {
					put("zone_id", zone.id)
					put("uid", uid)
					put("name", effect.name)
					put("priority", 0)
					put("level", 0)
					put("enabled", 1)
				})
				val timelineId = insertOrThrow(db, "timeline", ContentValues().apply {
					put("scene_id", sceneId)
					putRandomUuid("uid")
				})
				insertEffect(db, timelineId, effect, effect.level, zone.getFixtureIds())
				uid
			}.toHashSet()
		}
		markChanged(projectId)
		val project = loadProject(projectId) ?: throw createError("No project #$projectId")
		val result = LongSparseArray<MutableCollection<Schedule>>()
		project.zones.forEach { zone ->
			result.put(zone.id, zone.scenes.filterTo(ArrayList()) { it.dasuid in sceneUids })
		}
		return result
	}

	private fun addTimeline(projectId: Long, sceneUid: String, effect: BaseEffect,
	                        fixtureIds: List<Long>, level: Float): FixtureEffects? {
		val (timelineId, uid, effectId) = write { db ->
			val sceneId = sceneId(db, projectId, sceneUid)
			val uid = java.util.UUID.randomUUID().toString()
			val timelineId = insertOrThrow(db, "timeline", ContentValues().apply {
				put("scene_id", sceneId)
				put("uid", uid)
			})
			Triple(timelineId, uid, insertEffect(db, timelineId, effect, level, fixtureIds))
		}
		markChanged(projectId)
		val stored = read { db -> loadEffect(db, effectId, null) } ?: return null
		return FixtureEffects(timelineId, uid).apply { addEffect(stored) }
	}

	/** Stores the effect with the given level and fixtures; returns its id. */
	private fun insertEffect(db: SQLiteDatabase, timelineId: Long?, effect: BaseEffect, level: Float,
	                         fixtureIds: List<Long>): Long {
		val effectId = insertOrThrow(db, "effect", ContentValues().apply {
			put("timeline_id", timelineId)
			put("type", effect.type.name)
			put("name", effect.name)
			put("level", level)
			put("start_time", effect.startTime)
			put("end_time", effect.endTime)
			put("fade_in", effect.fadeInDuration)
			put("fade_out", effect.fadeOutDuration)
			put("speed", (effect as? TimedEffect)?.percent)
		})
		insertParameters(db, effectId, effect.parameters?.map { it.describe() } ?: emptyList())
		(effect as? ColourEffect)?.let { insertColours(db, effectId, it.colours) }
		insertEffectFixtures(db, effectId, fixtureIds)
		return effectId
	}

	private fun insertParameters(db: SQLiteDatabase, effectId: Long, values: List<String>) {
		db.delete("effect_parameter", "effect_id = ?", arrayOf(effectId.toString()))
		values.forEachIndexed { index, value ->
			insertOrThrow(db, "effect_parameter", ContentValues().apply {
				put("effect_id", effectId)
				put("position", index)
				put("value", value)
			})
		}
	}

	private fun insertColours(db: SQLiteDatabase, effectId: Long, colours: List<Color2>) {
		colours.forEachIndexed { index, colour ->
			insertOrThrow(db, "effect_colour", colourValues(colour).apply {
				put("effect_id", effectId)
				put("position", index)
			})
		}
	}

	private fun insertEffectFixtures(db: SQLiteDatabase, effectId: Long, fixtureIds: List<Long>) {
		fixtureIds.forEachIndexed { index, fixtureId ->
			insertOrThrow(db, "effect_fixture", ContentValues().apply {
				put("effect_id", effectId)
				put("fixture_id", fixtureId)
				put("position", index)
			})
		}
	}

	/** The project whose scene holds the effect, or null for a starred effect. */
	private fun projectOfEffect(effectId: Long): Long? = read { db ->
		db.rawQuery("SELECT zone.project_id FROM effect " +
				"JOIN timeline ON effect.timeline_id = timeline._id " +
				"JOIN scene ON timeline.scene_id = scene._id " +
				"JOIN zone ON scene.zone_id = zone._id WHERE effect._id = ?",
				arrayOf(effectId.toString())).use { cursor ->
			if (cursor.moveToFirst()) cursor.getLong(0) else null
		}
	}

	/**
	 * Builds the effect of the given type. The parameters are the effect's own strings, as
	 * Parameter.describe writes them; missing ones take their defaults.
	 */
	private fun newEffect(type: EffectType, id: Long, name: String, level: Float, parameters: Array<String>): BaseEffect =
			when (type) {
				EffectType.STATIC_COLOUR_BASIC -> StaticBasicEffect(id, name, level, parameters)
				EffectType.DYNAMIC_COLOUR_RAINBOW -> RainbowEffect(id, name, level, parameters)
				EffectType.DYNAMIC_COLOUR_CHASER -> ColourChaserEffect(id, name, level, parameters)
				EffectType.DYNAMIC_COLOUR_CURVE -> CurveEffect(id, name, level, parameters)
				EffectType.DYNAMIC_COLOUR_SPARKLER -> SparkleEffect(id, name, level, parameters)
				EffectType.MATRIX_SWEEP -> MatrixSweepEffect(id, name, level, parameters)
				EffectType.MATRIX_BURST -> BurstEffect(id, name, level, parameters)
				EffectType.MATRIX_BUTTERFLY -> SweepArcEffect(id, name, level, parameters)
				EffectType.MATRIX_KNIGHT_RIDER -> KnightRiderEffect(id, name, level, parameters)
				EffectType.MATRIX_RANDOM_FILL -> RandomFillEffect(id, name, level, parameters)
				EffectType.MATRIX_RAIN -> MatrixRainEffect(id, name, level, parameters)
				EffectType.MATRIX_GRAPH -> MatrixGraphEffect(id, name, level, parameters)
				EffectType.MATRIX_BOUNCING -> BouncingEffect(id, name, level, parameters)
				EffectType.MATRIX_FIRE -> MatrixFireEffect(id, name, level, parameters)
				EffectType.MATRIX_CAMERA -> MatrixCameraEffect(id, name, level, parameters)
			}

	/** The stored effect, on the given fixtures (none when [fixtures] is null). */
	private fun loadEffect(db: SQLiteDatabase, effectId: Long, fixtures: Map<Long, Fixture>?): BaseEffect? {
		return db.rawQuery("SELECT * FROM effect WHERE _id = ?", arrayOf(effectId.toString())).use { cursor ->
			if (!cursor.moveToFirst()) return null
			val type = EffectType.values().firstOrNull { it.name == cursor.string("type") } ?: EffectType.STATIC_COLOUR_BASIC
			val effect = newEffect(type, effectId, cursor.string("name"), cursor.float("level"),
					loadParameters(db, effectId).toTypedArray())
			if (effect is ColourEffect) effect.setColours(loadColours(db, effectId), update = false)
			if (effect is TimedEffect) effect.setSpeedPercent(cursor.intOrNull("speed"), update = false)
			effect.setTimes(cursor.long("start_time"), cursor.long("end_time"), cursor.long("fade_in"), cursor.long("fade_out"))
			if (fixtures != null) {
				effect.replace(loadEffectFixtureIds(db, effectId).mapNotNull { fixtures[it] })
			}
			effect
		}
	}

	private fun loadParameters(db: SQLiteDatabase, effectId: Long): List<String> =
			db.rawQuery("SELECT value FROM effect_parameter WHERE effect_id = ? ORDER BY position",
					arrayOf(effectId.toString())).use { cursor ->
				val values = ArrayList<String>()
				while (cursor.moveToNext()) values.add(cursor.getString(0))
				values
			}

	private fun loadColours(db: SQLiteDatabase, effectId: Long): List<Color2> =
			db.rawQuery("SELECT * FROM effect_colour WHERE effect_id = ? ORDER BY position",
					arrayOf(effectId.toString())).use { cursor ->
				val colours = ArrayList<Color2>()
				while (cursor.moveToNext()) colours.add(colourAt(cursor))
				colours
			}

	private fun loadEffectFixtureIds(db: SQLiteDatabase, effectId: Long): List<Long> =
			db.rawQuery("SELECT fixture_id FROM effect_fixture WHERE effect_id = ? ORDER BY position",
					arrayOf(effectId.toString())).use { cursor ->
				val ids = ArrayList<Long>()
				while (cursor.moveToNext()) ids.add(cursor.getLong(0))
				ids
			}
	//endregion

	//region Fixture profiles
	/** Every fixture profile, with its channels. */
	fun getSslLibraries(): List<SslLibrary> = read { db -> ArrayList(loadLibraries(db).values) }

	/**
	 * The profile of that name to add channels to: a stored one of that name with no channels yet,
	 * or else a new empty one.
	 */
	fun findSslLibrary(name: String): SslLibrary = write { db ->
		val emptyId = db.rawQuery("SELECT _id FROM ssl_library WHERE name = ? AND " +
				"NOT EXISTS (SELECT 1 FROM ssl_channel WHERE ssl_channel.library_id = ssl_library._id) ORDER BY _id",
				arrayOf(name)).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }
		val id = emptyId ?: insertOrThrow(db, "ssl_library", ContentValues().apply { put("name", name) })
		SslLibrary(id, name, arrayListOf())
	}

	/** Adds the channel at the end of the profile's channels. */
	fun addChannel(libraryId: Long, channel: LightChannel): LightChannel {
		write { db -> insertChannel(db, libraryId, channel, nextChannelPosition(db, libraryId)) }
		return channel
	}

	/** The id of the profile: the stored one it was loaded from, an equal stored one of the same name, or a new one. */
	private fun storeLibrary(db: SQLiteDatabase, library: SslLibrary): Long {
		val stored = loadLibraries(db)
		if (stored.containsKey(library.id)) return library.id
		stored.values.firstOrNull { it == library && it.libraryName == library.libraryName }?.let { return it.id }
		val id = insertOrThrow(db, "ssl_library", ContentValues().apply { put("name", library.libraryName) })
		library.channels.forEachIndexed { index, channel -> insertChannel(db, id, channel, index) }
		return id
	}

	private fun nextChannelPosition(db: SQLiteDatabase, libraryId: Long): Int =
			db.rawQuery("SELECT COUNT(*) FROM ssl_channel WHERE library_id = ?", arrayOf(libraryId.toString())).use { cursor ->
				if (cursor.moveToFirst()) cursor.getInt(0) else 0
			}

	private fun insertChannel(db: SQLiteDatabase, libraryId: Long, channel: LightChannel, position: Int) {
		insertOrThrow(db, "ssl_channel", ContentValues().apply {
			put("library_id", libraryId)
			put("position", position)
			put("channel_type", channel.channelType)
			put("name", channel.name)
			put("mode", channel.mode)
			put("icon", channel.icon)
			put("min_value", channel.minValue)
			put("max_value", channel.maxValue)
			put("default_value", channel.defaultValue)
			put("lower_bound", channel.lowerBound)
			put("upper_bound", channel.upperBound)
			put("value", channel.value)
			put("preset_index", channel.presetIndex)
		})
	}

	/** Every profile by id, in the order stored. */
	private fun loadLibraries(db: SQLiteDatabase): LinkedHashMap<Long, SslLibrary> {
		val libraries = LinkedHashMap<Long, SslLibrary>()
		db.rawQuery("SELECT _id, name FROM ssl_library ORDER BY _id", null).use { cursor ->
			while (cursor.moveToNext()) {
				libraries[cursor.getLong(0)] = SslLibrary(cursor.getLong(0), cursor.getString(1), arrayListOf())
			}
		}
		db.rawQuery("SELECT * FROM ssl_channel ORDER BY library_id, position", null).use { cursor ->
			while (cursor.moveToNext()) {
				libraries[cursor.long("library_id")]?.addChannel(LightChannel(
					channelType = cursor.int("channel_type"),
					name = cursor.string("name"),
					mode = cursor.int("mode"),
					icon = cursor.string("icon"),
					minValue = cursor.int("min_value").toShort(),
					maxValue = cursor.int("max_value").toShort(),
					defaultValue = cursor.int("default_value"),
					lowerBound = cursor.intOrNull("lower_bound"),
					upperBound = cursor.intOrNull("upper_bound"),
					value = cursor.int("value"),
					presetIndex = cursor.int("preset_index")
				))
			}
		}
		return libraries
	}
	//endregion

	//region Colour palette
	/** The saved palette, oldest first. */
	fun getColours(): List<FixtureStyle> = read { db ->
		db.rawQuery("SELECT * FROM palette_colour ORDER BY _id", null).use { cursor ->
			val colours = ArrayList<FixtureStyle>()
			while (cursor.moveToNext()) colours.add(FixtureStyle(cursor.long("_id"), colourAt(cursor)))
			colours
		}
	}

	/** The saved palette colour with the same channels, or null. */
	fun findColour(colour: Color2): FixtureStyle? = read { db ->
		val values = colourValues(colour)
		val columns = COLOUR_COLUMNS.joinToString(" AND ") { "$it = ?" }
		db.rawQuery("SELECT * FROM palette_colour WHERE $columns ORDER BY _id LIMIT 1",
				COLOUR_COLUMNS.map { values.getAsInteger(it).toString() }.toTypedArray()).use { cursor ->
			if (cursor.moveToFirst()) FixtureStyle(cursor.long("_id"), colourAt(cursor)) else null
		}
	}

	/** Stores a palette colour: over the saved one with its id, or else as a new one. */
	fun saveColour(colour: FixtureStyle) {
		write { db ->
			val rows = db.update("palette_colour", colourValues(colour), "_id = ?", arrayOf(colour.type.toString()))
			if (rows == 0) insertOrThrow(db, "palette_colour", colourValues(colour))
		}
	}
	//endregion

	//region Loading
	private fun projectIds(db: SQLiteDatabase): List<Long> =
			db.rawQuery("SELECT _id FROM project ORDER BY last_changed DESC, _id", null).use { cursor ->
				val ids = ArrayList<Long>()
				while (cursor.moveToNext()) ids.add(cursor.getLong(0))
				ids
			}

	/**
	 * The project with its zones and fixtures, and when [whole], its groups and scenes with their
	 * triggers, timelines and effects.
	 */
	private fun loadProject(db: SQLiteDatabase, projectId: Long, libraries: Map<Long, SslLibrary>, whole: Boolean): Project? {
		val project = db.rawQuery("SELECT * FROM project WHERE _id = ?", arrayOf(projectId.toString())).use { cursor ->
			if (!cursor.moveToFirst()) return null
			Project(projectId, cursor.string("name"),
					Calendar.getInstance().apply { timeInMillis = cursor.long("last_changed") })
		}
		val zones = LinkedHashMap<Long, Zone>()
		db.rawQuery("SELECT * FROM zone WHERE project_id = ? ORDER BY _id", arrayOf(projectId.toString())).use { cursor ->
			while (cursor.moveToNext()) {
				val zone = zoneAt(cursor)
				zones[zone.id] = zone
				project.addZone(zone)
			}
		}
		val fixtures = HashMap<Long, Fixture>()
		db.rawQuery("SELECT * FROM fixture WHERE project_id = ? ORDER BY _id", arrayOf(projectId.toString())).use { cursor ->
			while (cursor.moveToNext()) {
				val fixture = Fixture(
					id = cursor.long("_id"),
					dasUid = cursor.string("uid"),
					zone = cursor.longOrNull("zone_id")?.let { zones[it] },
					layout = FixtureLayout.fromValue(cursor.int("layout")),
					width = cursor.int("width"),
					height = cursor.int("height"),
					name = cursor.string("name"),
					sslLibrary = cursor.longOrNull("library_id")?.let { libraries[it] },
					posX = cursor.float("pos_x"),
					posY = cursor.float("pos_y"),
					shape = FixtureShape.fromValue(cursor.int("shape")),
					size = FixtureSize.fromValue(cursor.int("size")),
					rotation = cursor.int("rotation"),
					matrixArrangement = cursor.intOrNull("arrangement")?.let { MatrixArrangement.fromIndex(it) },
					patch = patchAt(cursor)
				)
				fixtures[fixture.id] = fixture
				project.addFixture(fixture)
			}
		}
		if (!whole) return project
		zones.values.forEach { zone ->
			db.rawQuery("SELECT * FROM fixture_group WHERE zone_id = ? ORDER BY _id", arrayOf(zone.id.toString())).use { cursor ->
				while (cursor.moveToNext()) {
					val groupId = cursor.long("_id")
					val members = db.rawQuery("SELECT fixture_id FROM group_fixture WHERE group_id = ? ORDER BY position",
							arrayOf(groupId.toString())).use { members ->
						val list = ArrayList<Fixture>()
						while (members.moveToNext()) fixtures[members.getLong(0)]?.let { list.add(it) }
						list
					}
					zone.addGroup(FixtureGroup(groupId, cursor.string("uid"), cursor.string("name"), members))
				}
			}
			db.rawQuery("SELECT * FROM scene WHERE zone_id = ? ORDER BY _id", arrayOf(zone.id.toString())).use { cursor ->
				while (cursor.moveToNext()) {
					zone.addScene(loadScene(db, cursor, fixtures))
				}
			}
		}
		return project
	}

	private fun loadScene(db: SQLiteDatabase, cursor: Cursor, fixtures: Map<Long, Fixture>): Schedule {
		val scene = sceneAt(cursor)
		val sceneId = cursor.long("_id")
		db.rawQuery("SELECT * FROM calendar_trigger WHERE scene_id = ? ORDER BY _id", arrayOf(sceneId.toString())).use { triggers ->
			while (triggers.moveToNext()) scene.addTrigger(triggerAt(triggers))
		}
		// Timelines are added oldest first; addTimeline puts each in front, so the newest leads.
		db.rawQuery("SELECT * FROM timeline WHERE scene_id = ? ORDER BY _id", arrayOf(sceneId.toString())).use { timelines ->
			while (timelines.moveToNext()) {
				val timeline = FixtureEffects(timelines.long("_id"), timelines.string("uid"))
				db.rawQuery("SELECT _id FROM effect WHERE timeline_id = ? ORDER BY _id", arrayOf(timeline.id.toString())).use { effects ->
					val ids = ArrayList<Long>()
					while (effects.moveToNext()) ids.add(effects.getLong(0))
					ids
				}.forEach { effectId -> loadEffect(db, effectId, fixtures)?.let { timeline.addEffect(it) } }
				scene.addTimeline(timeline)
			}
		}
		return scene
	}

	private fun zoneAt(cursor: Cursor): Zone = Zone(
		cursor.long("_id"),
		cursor.string("uid"),
		cursor.stringOrNull("name"),
		cursor.int("is_global") != 0,
		ZoneColour.fromIndex(cursor.int("colour"))
	)

	private fun sceneAt(cursor: Cursor): Schedule = Schedule(
		cursor.long("_id"),
		cursor.string("uid"),
		cursor.string("name"),
		cursor.int("priority"),
		cursor.int("level"),
		cursor.stringOrNull("label"),
		cursor.int("enabled") != 0
	)

	private fun triggerAt(cursor: Cursor): CalendarTrigger = CalendarTrigger(
		id = cursor.long("_id"),
		triggerType = CalendarTrigger.TriggerType.fromValue(cursor.int("type")),
		time = cursor.long("time"),
		dayType = CalendarTrigger.DayType.fromValue(cursor.int("day_type")),
		dateParam1 = cursor.intOrNull("date_param1"),
		dateParam2 = cursor.intOrNull("date_param2"),
		startMonth = cursor.intOrNull("start_month"),
		startDay = cursor.intOrNull("start_day"),
		endMonth = cursor.intOrNull("end_month"),
		endDay = cursor.intOrNull("end_day"),
		repeatingInterval = cursor.longOrNull("repeating_interval"),
		repeatingStop = cursor.longOrNull("repeating_stop")
	)

	private fun triggerValues(trigger: CalendarTrigger) = ContentValues().apply {
		put("type", trigger.triggerType.ordinal)
		put("time", trigger.time)
		put("day_type", trigger.dayType.ordinal)
		put("date_param1", trigger.dateParam1)
		put("date_param2", trigger.dateParam2)
		put("start_month", trigger.startMonth)
		put("start_day", trigger.startDay)
		put("end_month", trigger.endMonth)
		put("end_day", trigger.endDay)
		put("repeating_interval", trigger.repeatingInterval)
		put("repeating_stop", trigger.repeatingStop)
	}

	private fun colourAt(cursor: Cursor): Color2 = Color2(
		red = cursor.int("red"),
		green = cursor.int("green"),
		blue = cursor.int("blue"),
		white = cursor.int("white"),
		coldWhite = cursor.int("cold_white"),
		warmWhite = cursor.int("warm_white"),
		amber = cursor.int("amber"),
		colourTemp = cursor.int("colour_temp"),
		dimmer = cursor.int("dimmer")
	)

	private fun colourValues(colour: Color2) = ContentValues().apply {
		put("red", colour.red)
		put("green", colour.green)
		put("blue", colour.blue)
		put("white", colour.white)
		put("cold_white", colour.coldWhite)
		put("warm_white", colour.warmWhite)
		put("amber", colour.amber)
		put("colour_temp", colour.colourTemp)
		put("dimmer", colour.dimmer)
	}

	/** A DMX patch is stored as its universe and channel; a fixture without one has neither. */
	private fun putPatch(values: ContentValues, patch: Patch?) {
		val dmxPatch = patch as? DmxPatch
		values.put("universe", dmxPatch?.getUniverse())
		values.put("channel", dmxPatch?.getChannel())
	}

	private fun patchAt(cursor: Cursor): Patch? {
		val universe = cursor.intOrNull("universe") ?: return null
		val channel = cursor.intOrNull("channel") ?: return null
		return DmxPatch(universe, channel)
	}
	//endregion

	//region Storing a whole project
	/** Stores the zones, fixtures, groups and scenes of [project] under [projectId]. */
	private fun insertContent(db: SQLiteDatabase, projectId: Long, project: Project) {
		val zoneIds = IdentityHashMap<Zone, Long>()
		project.zones.forEach { zone ->
			zoneIds[zone] = insertOrThrow(db, "zone", ContentValues().apply {
				put("project_id", projectId)
				put("uid", zone.dasUid)
				put("name", zone.name)
				put("is_global", if (zone.isVisible) 1 else 0)
				put("colour", zone.colour.ordinal)
			})
		}
		val fixtureIds = IdentityHashMap<Fixture, Long>()
		val libraryIds = IdentityHashMap<SslLibrary, Long>()
		project.fixtures.forEach { fixture ->
			val libraryId = fixture.sslLibrary?.let { library -> libraryIds.getOrPut(library) { storeLibrary(db, library) } }
			fixtureIds[fixture] = insertOrThrow(db, "fixture", ContentValues().apply {
				put("project_id", projectId)
				put("uid", fixture.dasUid)
				put("zone_id", fixture.additionalZone?.let { zoneIds[it] })
				put("layout", fixture.layout.ordinal)
				put("width", fixture.width)
				put("height", fixture.height)
				put("name", fixture.name)
				put("library_id", libraryId)
				put("pos_x", fixture.posX)
				put("pos_y", fixture.posY)
				put("shape", fixture.shape.ordinal)
				put("size", fixture.size.ordinal)
				put("rotation", fixture.rotation)
				put("arrangement", fixture.matrixArrangement?.ordinal)
				putPatch(this, fixture.patch)
			})
		}
		project.zones.forEach { zone ->
			val zoneId = zoneIds[zone]!!
			zone.groups.forEach { group ->
				val groupId = insertOrThrow(db, "fixture_group", ContentValues().apply {
					put("zone_id", zoneId)
					if (group.dasId != null) put("uid", group.dasId) else putRandomUuid("uid")
					put("name", group.name)
				})
				insertGroupFixtures(db, groupId, group.fixtures.mapNotNull { fixtureIds[it] })
			}
			zone.scenes.forEach { scene ->
				val sceneId = insertOrThrow(db, "scene", ContentValues().apply {
					put("zone_id", zoneId)
					put("uid", scene.dasuid)
					put("name", scene.name)
					put("priority", scene.priority)
					put("level", scene.level)
					put("label", scene.label)
					put("enabled", if (scene.enabled) 1 else 0)
				})
				scene.triggers.forEach { trigger ->
					insertOrThrow(db, "calendar_trigger", triggerValues(trigger).apply { put("scene_id", sceneId) })
				}
				// The newest timeline leads the list, so the oldest is stored first.
				scene.timelines.asReversed().forEach { timeline ->
					val timelineId = insertOrThrow(db, "timeline", ContentValues().apply {
						put("scene_id", sceneId)
						put("uid", timeline.dasuid)
					})
					timeline.effects.forEach { effect ->
						insertEffect(db, timelineId, effect, effect.level, effect.fixtures.mapNotNull { fixtureIds[it] })
					}
				}
			}
		}
	}

	private fun insertGroupFixtures(db: SQLiteDatabase, groupId: Long, fixtureIds: List<Long>) {
		fixtureIds.forEachIndexed { index, fixtureId ->
			insertOrThrow(db, "group_fixture", ContentValues().apply {
				put("group_id", groupId)
				put("fixture_id", fixtureId)
				put("position", index)
			})
		}
	}
	//endregion

	//region Helpers
	private fun insertOrThrow(db: SQLiteDatabase, table: String, values: ContentValues): Long {
		val id = db.insert(table, null, values)
		return if (id >= 0) id else throw createError("Unable to insert into $table")
	}

	private fun checkRows(rows: Int, what: String) {
		if (rows == 0) throw createError("No $what")
	}

	/** The id of the scene with that uid in the project. */
	private fun sceneId(db: SQLiteDatabase, projectId: Long, sceneUid: String): Long =
			db.rawQuery("SELECT _id FROM scene WHERE uid = ? AND $ZONE_IN_PROJECT",
					arrayOf(sceneUid, projectId.toString())).use { cursor ->
				if (cursor.moveToFirst()) cursor.getLong(0) else throw createError("No scene $sceneUid in project #$projectId")
			}

	private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

	private fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

	private fun Cursor.float(column: String): Float = getFloat(getColumnIndexOrThrow(column))

	private fun Cursor.string(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""

	private fun Cursor.stringOrNull(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

	private fun Cursor.intOrNull(column: String): Int? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }

	private fun Cursor.longOrNull(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
	//endregion

	companion object {
		/** Matches rows of fixture_group or scene whose zone is in the project (bound: the project id). */
		private const val ZONE_IN_PROJECT = "zone_id IN (SELECT _id FROM zone WHERE project_id = ?)"

		private val COLOUR_COLUMNS = listOf("red", "green", "blue", "white", "cold_white", "warm_white",
				"amber", "colour_temp", "dimmer")

		private const val COLOUR_DEFINITION = "red INTEGER NOT NULL, green INTEGER NOT NULL, " +
				"blue INTEGER NOT NULL, white INTEGER NOT NULL, cold_white INTEGER NOT NULL, " +
				"warm_white INTEGER NOT NULL, amber INTEGER NOT NULL, colour_temp INTEGER NOT NULL, " +
				"dimmer INTEGER NOT NULL"

		private val SCHEMA = listOf(
			"CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
					"last_changed INTEGER NOT NULL)",
			"CREATE TABLE zone (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"project_id INTEGER NOT NULL REFERENCES project(_id) ON DELETE CASCADE, " +
					"uid TEXT NOT NULL, name TEXT, is_global INTEGER NOT NULL, colour INTEGER NOT NULL)",
			"CREATE TABLE ssl_library (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
			"CREATE TABLE ssl_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"library_id INTEGER NOT NULL REFERENCES ssl_library(_id) ON DELETE CASCADE, " +
					"position INTEGER NOT NULL, channel_type INTEGER NOT NULL, name TEXT NOT NULL, " +
					"mode INTEGER NOT NULL, icon TEXT NOT NULL, min_value INTEGER NOT NULL, " +
					"max_value INTEGER NOT NULL, default_value INTEGER NOT NULL, lower_bound INTEGER, " +
					"upper_bound INTEGER, value INTEGER NOT NULL, preset_index INTEGER NOT NULL)",
			"CREATE TABLE fixture (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"project_id INTEGER NOT NULL REFERENCES project(_id) ON DELETE CASCADE, " +
					"uid TEXT NOT NULL, zone_id INTEGER REFERENCES zone(_id) ON DELETE SET NULL, " +
					"layout INTEGER NOT NULL, width INTEGER NOT NULL, height INTEGER NOT NULL, " +
					"name TEXT NOT NULL, library_id INTEGER REFERENCES ssl_library(_id) ON DELETE SET NULL, " +
					"pos_x REAL NOT NULL, pos_y REAL NOT NULL, shape INTEGER NOT NULL, size INTEGER NOT NULL, " +
					"rotation INTEGER NOT NULL, arrangement INTEGER, universe INTEGER, channel INTEGER)",
			"CREATE TABLE fixture_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"zone_id INTEGER NOT NULL REFERENCES zone(_id) ON DELETE CASCADE, " +
					"uid TEXT NOT NULL, name TEXT NOT NULL)",
			"CREATE TABLE group_fixture (" +
					"group_id INTEGER NOT NULL REFERENCES fixture_group(_id) ON DELETE CASCADE, " +
					"fixture_id INTEGER NOT NULL REFERENCES fixture(_id) ON DELETE CASCADE, " +
					"position INTEGER NOT NULL)",
			"CREATE TABLE scene (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"zone_id INTEGER NOT NULL REFERENCES zone(_id) ON DELETE CASCADE, " +
					"uid TEXT NOT NULL, name TEXT NOT NULL, priority INTEGER NOT NULL, " +
					"level INTEGER NOT NULL, label TEXT, enabled INTEGER NOT NULL)",
			"CREATE TABLE calendar_trigger (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"scene_id INTEGER REFERENCES scene(_id) ON DELETE CASCADE, " +
					"type INTEGER NOT NULL, time INTEGER NOT NULL, day_type INTEGER NOT NULL, " +
					"date_param1 INTEGER, date_param2 INTEGER, start_month INTEGER, start_day INTEGER, " +
					"end_month INTEGER, end_day INTEGER, repeating_interval INTEGER, repeating_stop INTEGER)",
			"CREATE TABLE timeline (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"scene_id INTEGER NOT NULL REFERENCES scene(_id) ON DELETE CASCADE, uid TEXT NOT NULL)",
			"CREATE TABLE effect (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"timeline_id INTEGER REFERENCES timeline(_id) ON DELETE CASCADE, " +
					"type TEXT NOT NULL, name TEXT NOT NULL, level REAL NOT NULL, " +
					"start_time INTEGER NOT NULL, end_time INTEGER NOT NULL, fade_in INTEGER NOT NULL, " +
					"fade_out INTEGER NOT NULL, speed INTEGER)",
			"CREATE TABLE effect_parameter (" +
					"effect_id INTEGER NOT NULL REFERENCES effect(_id) ON DELETE CASCADE, " +
					"position INTEGER NOT NULL, value TEXT NOT NULL)",
			"CREATE TABLE effect_colour (" +
					"effect_id INTEGER NOT NULL REFERENCES effect(_id) ON DELETE CASCADE, " +
					"position INTEGER NOT NULL, $COLOUR_DEFINITION)",
			"CREATE TABLE effect_fixture (" +
					"effect_id INTEGER NOT NULL REFERENCES effect(_id) ON DELETE CASCADE, " +
					"fixture_id INTEGER NOT NULL REFERENCES fixture(_id) ON DELETE CASCADE, " +
					"position INTEGER NOT NULL)",
			"CREATE TABLE palette_colour (_id INTEGER PRIMARY KEY AUTOINCREMENT, $COLOUR_DEFINITION)"
		)
	}
}

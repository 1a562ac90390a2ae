package home

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.FixtureDetails
import app.project.Fixture
import app.project.toColourList
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.widget.ZoneDotsView
import dmx.address.DmxFixturePatch
import evsalio.SslProfileManager
import home.Home.clickOn
import home.Home.dialog
import home.Home.enter
import home.Home.idle
import home.Home.layOut
import home.Home.press
import home.Home.stepUntil
import home.Home.texts
import home.Home.v
import home.Home.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The projects on the home screen: list, create, open, delete, duplicate, rename; effects. */
@RunWith(RobolectricTestRunner::class)
class ProjectsScreenTest {

    private val evsaLio get() = ArcolisDesignerApplication.instance.evsaLio
    private val agent get() = evsaLio.agentController
    private lateinit var main: MainActivity

    private fun rows(): List<View> {
        main.window.decorView.layOut()
        val list = main.v<RecyclerView>(R.id.projects_recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun names() = rows().map { it.text(R.id.project_name_text_view) }

    /** A stored project with a second zone and [fixtures] RGB fixtures; then the app starts. */
    private fun startWith(name: String, fixtures: Int = 0): Long {
        val project = agent.loadProject(agent.getProjectIdByName(name))!!
        agent.addZone(project, 1)
        if (fixtures > 0) agent.createFixtures(project, null, FixtureDetails(Fixture.FixtureLayout.SINGLE, fixtures,
                SslProfileManager.getRgbProfile(), 1, 1, DmxFixturePatch())) {}
        main = Home.start()
        return project.id
    }

    /** Picks an item of the row's menu as a person would: the menu button, then the item. */
    private fun menu(row: View, item: Int) {
        row.clickOn(R.id.imageViewProjectPopupMenu)
        Home.menuItem(item)
    }

    @Test
    fun listShowsProjectsWithPreviewZoneDotsDateAndSyncState() {
        val id = startWith("Stage", fixtures = 2)
        val project = agent.loadProject(id)!!
        val row = rows().single()
        assertEquals(listOf("Stage", project.getLastChangedText()), listOf(row.text(R.id.project_name_text_view), row.text(R.id.textViewProjectDate)))
        val preview = row.findViewById<View>(R.id.fixture_preview_view)!!
        assertEquals(2, field<List<*>>(preview, "fixtureComponents").size)
        assertEquals(project.zones.toColourList(), field<Collection<*>>(row.findViewById<ZoneDotsView>(R.id.zone_dots_view)!!, "zoneColours").toList())
        assertEquals(2, project.zones.size)
        val icon = row.findViewById<ImageView>(R.id.cloud_image_view)!!.drawable
        assertEquals(R.drawable.ic_cloud_off, shadowOf(icon).createdFromResId)
    }

    @Test
    fun preProgrammedEffectsLoad() {
        main = Home.start()
        waitUntil { evsaLio.userSession.preProgrammedEffects.isNotEmpty() }
        assertEquals(listOf("Warm white", "Rainbow", "Red chaser", "Breathing blue", "White sparkle", "Sweep"),
                evsaLio.userSession.preProgrammedEffects.map { it.name })
    }

    @Test
    fun nameDialogCreatesAndOpensAProjectButNotWithABlankName() {
        main = Home.start()
        main.window.decorView.clickOn(R.id.fabAddProject)
        dialog()!!.enter("   ")
        idle()
        assertTrue(dialog()!!.texts().contains("A project needs a name."))
        assertEquals(0, agent.listSparseProjects()!!.size)

        main.window.decorView.clickOn(R.id.fabAddProject)
        dialog()!!.enter("  Garden ")
        stepUntil { evsaLio.userSession.currentProjectId != null }
        assertEquals(listOf("Garden"), agent.listSparseProjects()!!.map { it.name })
        assertEquals(agent.listSparseProjects()!!.single().id, evsaLio.userSession.currentProjectId)
    }

    @Test
    fun tappingAProjectSelectsIt() {
        val id = startWith("Stage")
        waitUntil { rows().isNotEmpty() }
        rows().single().performClick()
        assertEquals(id, evsaLio.userSession.currentProjectId)
    }

    @Test
    fun deleteAfterConfirmationDuplicateAndRename() {
        startWith("Stage", fixtures = 1)
        waitUntil { rows().isNotEmpty() }
        menu(rows().single(), R.id.menu_item_duplicate)
        waitUntil { names().size == 2 }
        assertEquals(setOf("Stage", "Copy of Stage"), names().toSet())
        assertEquals(2, agent.listSparseProjects()!!.size)

        menu(rows().first { it.text(R.id.project_name_text_view) == "Stage" }, R.id.menu_item_edit_name)
        dialog()!!.enter("Hall")
        waitUntil { names().toSet() == setOf("Hall", "Copy of Stage") }
        assertEquals(setOf("Hall", "Copy of Stage"), agent.listSparseProjects()!!.map { it.name }.toSet())

        menu(rows().first { it.text(R.id.project_name_text_view) == "Hall" }, R.id.menu_item_delete)
        assertTrue(dialog()!!.texts().contains("Delete this project? This cannot be undone."))
        dialog()!!.press(BUTTON_POSITIVE)
        waitUntil { names() == listOf("Copy of Stage") }
        assertEquals(listOf("Copy of Stage"), agent.listSparseProjects()!!.map { it.name })
    }

    private fun <T> field(target: Any, name: String): T =
            target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target) as T
}

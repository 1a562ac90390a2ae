package app.projectsync

import android.app.Dialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import app.lighting.convert.XMLProjectConvertor
import app.project.Project
import cloudtest.CloudTestRig
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import home.Home
import home.Home.addColourFixture
import home.Home.allowRequestedPermission
import home.Home.clickOn
import home.Home.dialog
import home.Home.enter
import home.Home.menu
import home.Home.openProject
import home.Home.press
import home.Home.projectNames
import home.Home.projectRows
import home.Home.pull
import home.Home.stepUntil
import home.Home.texts
import home.Home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Cloud project sync through the app's own store, from the start: edits and deletes made on this
 * device reach the cloud, a change made in the cloud comes down on pull to refresh, and a project
 * changed on both sides asks which copy to keep.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectSyncerTest {

    private lateinit var rig: CloudTestRig
    private lateinit var main: MainActivity
    private val evsaLio get() = ArcolisDesignerApplication.instance.evsaLio

    /** "Stage B" stored, the app started and signed in through the cloud card, which uploads it. */
    @Before
    fun signIn() {
        rig = CloudTestRig()
        evsaLio.agentController.getProjectIdByName("Stage B")
        main = Home.start()
        main.allowRequestedPermission()
        main.window.decorView.clickOn(R.id.cloud_card_view)
        rig.finishSignIn(main)
        waitUntil { evsaLio.cloudAgent.isLoggedIn && cloudProject()?.name == "Stage B" }
    }

    @After
    fun stop() = rig.stop()

    /** The project as its copy in the cloud holds it. */
    private fun cloudProject(): Project? = CloudTestRig.cloudProjects(evsaLio.cloudAgent).singleOrNull()?.let { (file, content) ->
        XMLProjectConvertor.parseProject(file.name, content, evsaLio.notifier)
    }

    private fun localProject(): Project = evsaLio.agentController.listAllProjects().single()

    /** Another device of the account renames the project in the cloud. */
    private fun renameInCloud(name: String) {
        val (file, content) = CloudTestRig.cloudProjects(evsaLio.cloudAgent).single()
        CloudTestRig.renameInCloud(evsaLio.cloudAgent, file, content, name)
    }

    private fun renameFromTheList(): Dialog {
        main.projectRows().single().menu(R.id.menu_item_edit_name)
        return dialog()!!
    }

    @Test
    fun editsHereReachTheCloudACloudChangeComesDownOnPullAndADeleteGoesUp() {
        renameFromTheList().enter("Stage C")
        waitUntil { cloudProject()?.name == "Stage C" }

        main.openProject(localProject().name)
        main.addColourFixture()
        main.onBackPressed()
        waitUntil { cloudProject()?.fixtures?.size == 1 }

        renameInCloud("Great hall")
        main.pull()
        waitUntil { main.projectNames() == listOf("Great hall") }
        assertEquals(listOf("Great hall", 1), localProject().run { listOf(name, fixtures.size) })

        main.projectRows().single().menu(R.id.menu_item_delete)
        dialog()!!.press(BUTTON_POSITIVE)
        waitUntil { CloudTestRig.cloudProjects(evsaLio.cloudAgent).isEmpty() }
    }

    /**
     * The cloud renames the project while a fixture is added to it here; back on the projects
     * screen the sync asks which copy to keep.
     */
    private fun conflict(): Dialog {
        renameInCloud("Great hall")
        main.openProject(localProject().name)
        main.addColourFixture()
        main.onBackPressed()
        waitUntil { dialog()?.texts()?.contains("Sync conflict") == true }
        assertTrue(dialog()!!.texts().containsAll(listOf(
                "The project \"Stage B\" was changed on this device and in the cloud. Which version do you want to keep?",
                "This device", "Cloud")))
        return dialog()!!
    }

    @Test
    fun aConflictSettledForThisDeviceSendsItsCopyToTheCloud() {
        conflict().press(BUTTON_POSITIVE)
        waitUntil { cloudProject()?.run { name == "Stage B" && fixtures.size == 1 } == true }
        assertEquals(listOf("Stage B", 1), localProject().run { listOf(name, fixtures.size) })
    }

    @Test
    fun aConflictSettledForTheCloudTakesItsCopy() {
        conflict().press(BUTTON_NEGATIVE)
        waitUntil { main.projectNames() == listOf("Great hall") }
        assertEquals(listOf("Great hall", 0), localProject().run { listOf(name, fixtures.size) })
    }

    @Test
    fun aRenameConfirmedAfterASyncReloadedTheListShowsOneRowWithTheNewName() {
        val rename = renameFromTheList()
        renameInCloud("Great hall")
        // The next automatic sync brings the cloud's name down behind the open dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitUntil { main.projectNames() == listOf("Great hall") }

        rename.enter("Stage C")
        stepUntil { "Stage C" in main.projectNames() }
        assertEquals(listOf("Stage C"), main.projectNames())
        waitUntil { cloudProject()?.name == "Stage C" }
    }
}

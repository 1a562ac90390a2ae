/*
 * Robolectric UI tests of the cloud card on the projects screen, using CloudTestRig and the Home
 * helpers. signIn stores one project, starts MainActivity and taps the card, then lets the rig
 * finish sign-in. It waits until the card turns green and the project row shows the cloud icon.
 * Both tests begin from this signed-in, synced state. The rig is stopped after each test.
 */
package home

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cloudtest.CloudTestRig
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import home.Home.clickOn
import home.Home.dialog
import home.Home.press
import home.Home.projectNames
import home.Home.projectRows
import home.Home.pull
import home.Home.texts
import home.Home.v
import home.Home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cloud card of the projects screen: sign-in, account popup, sign-out; pull to refresh. */
@RunWith(RobolectricTestRunner::class)
class CloudCardTest {

    private lateinit var rig: CloudTestRig
    private lateinit var main: MainActivity
    private val agent get() = ArcolisDesignerApplication.instance.evsaLio.agentController
    private val decor get() = main.window.decorView
    /**
     * Looked up on every access, so each check reads the popup frame's current visibility.
     */
    private val popup get() = main.v<View>(R.id.frame_popup)

    /**
     * Signed-in state is read from the card's background, which must equal the green resource
     * colour.
     */
    private fun signedIn() = main.v<CardView>(R.id.cloud_card_view).cardBackgroundColor.defaultColor ==
            ContextCompat.getColor(main, R.color.arcolis_green)

    /** A stored project, the app started, and signed in through the cloud card. */
    @Before
    fun signIn() {
        rig = CloudTestRig()
        // Called to store a project named "Stage"; the returned id is not used.
        agent.getProjectIdByName("Stage")
        main = Home.start()
        decor.clickOn(R.id.cloud_card_view)
        rig.finishSignIn(main)
        // Waits for both because the sync follows sign-in. synced uses single(), so exactly one
        // project row must exist.
        waitUntil { signedIn() && synced() }
    }

    /** The sign-in's sync has put the project in the cloud: its cloud icon is on. */
    private fun synced() = shadowOf(main.projectRows().single().findViewById<ImageView>(R.id.cloud_image_view)!!.drawable).createdFromResId == R.drawable.ic_cloud

    @After
    fun stop() = rig.stop()

    @Test
    fun accountPopupShowsTheUserAndSignOutOffersToRemoveLocalProjects() {
        assertEquals(View.GONE, popup.visibility)
        decor.clickOn(R.id.cloud_card_view)
        assertEquals(View.VISIBLE, popup.visibility)
        assertTrue(popup.texts().containsAll(listOf("Ada Lovelace", "ada@example.org")))

        popup.clickOn(R.id.button_disconnect)
        // Signing out asks whether to remove the local projects, and the positive button accepts.
        assertTrue(dialog()!!.texts().contains("Remove the projects stored on this device as well? Their copies in the cloud are kept."))
        dialog()!!.press(BUTTON_POSITIVE)
        waitUntil { !signedIn() }
        // Once accepted, neither the store nor the project list has any projects.
        assertEquals(0, agent.listSparseProjects()!!.size)
        assertEquals(0, main.v<RecyclerView>(R.id.projects_recycler_view).adapter!!.itemCount)
    }

    @Test
    fun pullToRefreshSyncsTheProjects() {
        // Another device of the account renames the project in the cloud.
        val cloud = ArcolisDesignerApplication.instance.evsaLio.cloudAgent
        // The single cloud project is the one uploaded by the sign-in's sync.
        val (file, content) = CloudTestRig.cloudProjects(cloud).single()
        CloudTestRig.renameInCloud(cloud, file, content, "Great hall")
        // The rename exists only in the cloud until the pull refreshes and syncs the list.
        main.pull()
        waitUntil { main.projectNames() == listOf("Great hall") }
    }
}

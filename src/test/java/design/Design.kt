package design

import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import app.dialog.FixtureDetails
import app.project.Fixture
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import com.gartaro.arcolis.widget.ArcolisSpinner
import dmx.address.DmxFixturePatch
import evsalio.SslProfileManager
import home.Home
import home.Home.choose
import home.Home.clickOn
import home.Home.goTo
import home.Home.hold
import home.Home.layOut
import home.Home.openProject
import home.Home.popup
import home.Home.gesture
import home.Home.v

/** The Design screen of a stored project, reached and used as a person does. */
object Design {
    val agent get() = ArcolisDesignerApplication.instance.evsaLio.agentController
    val bus get() = ArcolisDesignerApplication.instance.evsaLio.userSession

    /**
     * A stored project "Stage" with two RGB fixtures in Global and a 4x4 matrix in Zone 1; the app
     * starts at a tablet's size, opens the project from the list and Design from the drawer.
     * Returns the screen and the project's id.
     */
    fun start(): Pair<MainActivity, Long> {
        Home.tablet()
        val project = agent.loadProject(agent.getProjectIdByName("Stage"))!!
        agent.addZone(project, 1)
        val rgb = SslProfileManager.getRgbProfile()
        agent.createFixtures(project, null, FixtureDetails(Fixture.FixtureLayout.SINGLE, 2, rgb, 1, 1, DmxFixturePatch())) {}
        agent.createFixtures(project, project.zones[1], FixtureDetails(Fixture.FixtureLayout.MATRIX, 1, rgb, 4, 4, DmxFixturePatch())) {}
        val main = Home.start()
        main.openProject("Stage")
        main.goTo(R.id.nav_design)
        return main to project.id
    }

    fun MainActivity.spinner(id: Int): Spinner = v<ArcolisSpinner>(id).findViewById(R.id.spinner)!!

    /** Selects every fixture of the zone, taps Add effect and the effect's tile: its settings open. */
    fun MainActivity.addEffect(tile: Int) {
        val window = window.decorView
        window.clickOn(R.id.select_all_view)
        window.clickOn(R.id.button_add_effect)
        window.clickOn(tile)
        window.layOut()
    }

    /** Taps the third of the effect settings' page buttons, Times, and returns its speed bar. */
    fun MainActivity.timesPage(): SeekBar {
        val pages = v<View>(R.id.settings_page_selector)
        pages.gesture(pages.width * 5 / 6f, pages.height / 2f)
        window.decorView.layOut()
        return v(R.id.seek_bar_speed)
    }

    /**
     * A long press on the map at ([x], [y]) opens the colour slider on white; the handle, at the
     * top of the track (hue 0), is dragged half the picker's length to the right, to full red.
     * Returns the slider.
     */
    fun MainActivity.slideToRed(x: Float, y: Float): View {
        v<View>(R.id.fixture_surface_view).hold(x, y)
        val slider = popup()
        val handleX = slider.width / 2f
        slider.gesture(handleX, 52f, handleX + 10 to 52f, handleX + 70 to 52f)
        return slider
    }

    /**
     * In Zone 1, whose matrix fills the middle of the map, the colour slider is slid to red there;
     * its advanced button opens the colour editor.
     */
    fun MainActivity.openColourEditor() {
        spinner(R.id.spinner_zones).choose(1)
        val map = v<View>(R.id.fixture_surface_view)
        val slider = slideToRed(map.width / 2f, map.height / 2f)
        // The advanced button: the right half of the slider's top edge
        slider.gesture(slider.width * 0.6f, 20f)
        window.decorView.layOut()
    }
}

/** What the Design tests share: the screen, once started, and its project as stored. */
abstract class OnTheDesignScreen {
    protected lateinit var main: MainActivity
    private var id = 0L
    protected val window: View get() = main.window.decorView

    protected fun start() = Design.start().let { (started, projectId) -> main = started; id = projectId }
    protected fun stored() = Design.agent.loadProject(id)!!

    /** The toolbar's scene settings button: the dialog's window. */
    protected fun openSceneSettings(): View {
        window.clickOn(R.id.imageview_scene_settings)
        return Home.dialog()!!.window!!.decorView
    }
}

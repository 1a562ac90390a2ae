package design

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import app.dialog.FixtureDetails
import app.project.Fixture
import com.gartaro.arcolis.R
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import com.gartaro.arcolis.ui.fixtures.fixturesurface.FixtureSurfaceView
import com.gartaro.arcolis.ui.mainactivity.MainActivity
import dmx.address.DmxFixturePatch
import evsalio.SslProfileManager
import home.Home
import home.Home.all
import home.Home.clickOn
import home.Home.connectInterface
import home.Home.goTo
import home.Home.openProject
import home.Home.playFor
import home.Home.playUntil
import home.Home.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.camera.SimulatedCamera
import standin.xhl.SimulatedLightingInterface as Device

/** The camera matrix effect on the Design screen, with the simulated camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraEffectTest {

    private val agent get() = ArcolisDesignerApplication.instance.evsaLio.agentController

    /** The colours of the four cells of the map's one fixture, drawn as the screen shows it, in the middle. */
    private fun View.mapCells(): List<Int> {
        val map = all(FixtureSurfaceView::class.java).single()
        val picture = Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)
        map.draw(Canvas(picture))
        val step = map.height / 10
        val (x, y) = map.width / 2 to map.height / 2
        return listOf(picture.getPixel(x - step, y - step), picture.getPixel(x + step, y - step),
                picture.getPixel(x - step, y + step), picture.getPixel(x + step, y + step))
    }

    /** A project with one 2 × 2 matrix and a scene, opened, its camera effect chosen on Design and playing. */
    private fun playTheCameraEffect(): MainActivity {
        Home.tablet()
        val project = agent.loadProject(agent.getProjectIdByName("Garden"))!!
        agent.createFixtures(project, null, FixtureDetails(Fixture.FixtureLayout.MATRIX, 1, SslProfileManager.getRgbProfile(), 2, 2, DmxFixturePatch())) {}
        agent.addScene(project, project.zones[0], "Camera")
        val main = Home.start()
        main.connectInterface()
        main.openProject("Garden")
        main.goTo(R.id.nav_design)
        val screen = main.window.decorView
        screen.clickOn(R.id.select_all_view)
        screen.clickOn(R.id.button_add_effect)
        // Seven taps on the label unlock the matrix effects' hidden row, with the camera's tile.
        repeat(7) { screen.clickOn(R.id.label_toggle_button) }
        screen.clickOn(R.id.camera_matrix_effect_frame)
        // Not clickOn: while the effect plays, the looper never goes idle.
        screen.findViewById<View>(R.id.play_button_zone)!!.performClick()
        return main
    }

    /**
     * The 2 × 2 matrix shows the scene upright, a quarter in each cell, row by row; the device gets
     * the cells' red, green and blue from the first address on.
     */
    private fun awaitTheScene(screen: View) {
        val (topLeft, topRight, bottomRight, bottomLeft) = SimulatedCamera.SCENE.toList()
        val cells = listOf(topLeft, topRight, bottomLeft, bottomRight)
        playUntil { Device.dmxValues(0).take(12) == cells.flatMap { listOf(Color.red(it), Color.green(it), Color.blue(it)) } }
        assertEquals(cells, screen.mapCells())
    }

    /** Stopped, the effect draws no more: two seconds on, the camera is closed. */
    private fun stopAndAwaitTheCameraClosed(screen: View) {
        screen.findViewById<View>(R.id.play_button_zone)!!.performClick()
        playFor(2000)
        waitUntil { !SimulatedCamera.isStreaming() }
    }

    @Test
    fun theCameraEffectShowsWhatTheCameraSeesOnTheMatrixAndTheDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val screen = playTheCameraEffect().window.decorView
        awaitTheScene(screen)
        stopAndAwaitTheCameraClosed(screen)
    }

    @Test
    fun withoutThePermissionTheEffectAsksForItAndTheCameraOpensOnceAllowed() {
        val main = playTheCameraEffect()
        playFor(100)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        assertFalse(SimulatedCamera.isStreaming())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        awaitTheScene(main.window.decorView)
        stopAndAwaitTheCameraClosed(main.window.decorView)
    }
}

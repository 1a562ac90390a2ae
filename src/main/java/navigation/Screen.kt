package navigation

import android.os.Bundle
import android.view.MenuItem
import app.calendar2.PlayWriteScreenFragment
import app.dialog.FixtureScreenFragment
import app.projectscreen.ProjectScreenFragment
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.BaseFragment
import garvirio.GarviRioFragment

/**
 * The screens that MainActivity shows in its content frame. Each display builds a new fragment.
 */
enum class Screen(val hasMenu: Boolean, val canGoBack: Boolean, private val createFragment: () -> BaseFragment<*, *>) {
    /** The home screen: the lighting interfaces in the drawer, the projects in the content. */
    DeviceFinder(true, false, { ProjectScreenFragment() }),

    /** An open project: it opens on the Fixtures screen. */
    Project(true, true, { FixtureScreenFragment.create() }),

    /** The Fixtures screen, from the drawer. */
    Fixtures(true, true, { FixtureScreenFragment.create() }),

    /** Play & Write: the scenes of each zone, the calendar, and writing the show to the device. */
    /** The Design screen: scenes, effects, timeline and playback of the open project. */
    Design(true, true, { GarviRioFragment.newInstance() }),

    /** Play & Write: the scenes of each zone, the calendar, and writing the show to the device. */
    PlayWrite(true, true, { PlayWriteScreenFragment.newInstance() });

    val fragment: BaseFragment<*, *>
        get() = createFragment()

    companion object {
        /** The screen that a drawer menu item opens, or null when it opens none. */
        fun fromMenuItem(item: MenuItem): Screen? = when (item.itemId) {
            R.id.nav_play_write -> PlayWrite
            R.id.nav_fixtures -> Fixtures
            R.id.nav_design -> Design
            else -> null
        }
    }
}

fun Bundle.putScreen(key: String, screen: Screen?) = putString(key, screen?.name)

fun Bundle.getScreen(key: String): Screen? = getString(key)?.let { name -> Screen.values().firstOrNull { it.name == name } }

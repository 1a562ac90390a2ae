/*
 * Applies window settings to an activity: orientation is locked to sensor landscape on tablets and
 * sensor portrait elsewhere, chosen by a boolean resource, and fullscreen hides the navigation and
 * status bars with sticky immersive flags.
 */
package app.extensions

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import app.calendar.TagLogger
import com.gartaro.arcolis.R

fun Activity.setTabletOrientation()
{
    val isTablet = resources.getBoolean(R.bool.is_tablet)
    TagLogger.debug("StartActivity", "Is tablet = $isTablet")
    requestedOrientation = when
    {
        isTablet -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }
}

fun Activity.setFullscreen()
{
    this.window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

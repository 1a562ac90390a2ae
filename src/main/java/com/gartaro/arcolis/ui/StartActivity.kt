/*
 * Launch activity that, on a fresh start, opens MainActivity and logs rather than crashes if that
 * fails, then finishes itself in every case so it does not stay on the back stack.
 */
package com.gartaro.arcolis.ui

import android.content.Intent
import android.os.Bundle
import app.calendar.TagLogger
import app.extensions.setFullscreen
import app.extensions.setTabletOrientation
import com.gartaro.arcolis.ui.mainactivity.MainActivity

class StartActivity : AArcolisActivity() {

    companion object {
        const val LOG_TAG = "StartActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTabletOrientation()

        // A non-null bundle means the system recreated this activity, so MainActivity is not
        // started again and it only finishes.
        if (savedInstanceState == null) {
            val activityClass = MainActivity::class
            try {
                startActivity(Intent(this, activityClass.java))
            } catch (e: Throwable) {
                TagLogger.errorWithCause("ActivityExtensions", "Unable to onStart activity for class $activityClass", e)
            }
        }

        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) setFullscreen()
    }

}

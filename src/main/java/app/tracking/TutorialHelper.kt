package app.tracking

import android.graphics.Point
import android.view.View
import com.gartaro.arcolis.ui.AArcolisPresenter
import tracking.TrackingEvent

/**
 * Points the tips at the views of a screen.
 */
object TutorialHelper {

    /**
     * Reports where [view] stands in the window (its top left corner) as the place of the tip for
     * [event]; the tips overlay shifts it from there by the tip's own offsets.
     */
    fun attach(view: View, presenter: AArcolisPresenter<*>, event: TrackingEvent) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        presenter.reportTagPosition(event, Point(location[0], location[1]))
    }
}

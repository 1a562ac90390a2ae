package app.tracking

import android.graphics.Point
import android.view.View
import com.gartaro.arcolis.ui.AArcolisPresenter
import tracking.TrackingEvent

/**
 * Places the tips of a screen: a tip points at the view it is attached to.
 */
object TutorialHelper {

    /**
     * Reports where [view] stands in the window, its top-left corner, as the position of the tip
     * for [tag]. The view must have been laid out, so screens call this once their first layout
     * has finished.
     */
    fun attach(view: View, presenter: AArcolisPresenter<*>, tag: TrackingEvent) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        presenter.reportTagPosition(tag, Point(location[0], location[1]))
    }
}

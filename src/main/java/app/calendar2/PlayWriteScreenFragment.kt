/*
 * Shows the scenes of each zone so the user can pick which ones to write, with a toolbar year
 * spinner and a calendar panel that can be expanded. User actions go to PlayWritePresenter, and
 * the presenter pushes state back through the public methods here. Zones appear in one of two
 * ways: one at a time in sceneRecyclerView, where a horizontal drag on non-tablets is reported as
 * a scroll offset, or all at once as rows in zoneLinearLayout. Each bound list gets a
 * SceneListAdapter, stored in sceneAdaptors by zone. A playing-scene choice for a zone with no
 * bound adapter waits in pendingScenes, which is handed to every new adapter.
 */
package app.calendar2

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calendar.MathUtils
import app.calendar.PopupMenuHelper
import app.fixture.NumberRangeSpinnerAdapter
import app.project.WriteProgress
import app.project.Zone
import app.project.ZoneColour
import app.tracking.TutorialHelper
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.BaseFragment
import com.gartaro.arcolis.ui.fixtures.garvirio.scenesettings.SceneSettingsDialog
import com.gartaro.arcolis.widget.ArcolisButton
import com.gartaro.arcolis.widget.ArcolisSpinner
import com.gartaro.arcolis.widget.BackgroundImageButton
import com.gartaro.arcolis.widget.BorderedImageButton
import com.gartaro.arcolis.widget.ZoneDotsView
import effect.Easing
import navigation.SceneIdArgs
import navigation.Screen
import schedule.Schedule
import swipe.SwipeListener
import tracking.TrackingEvent
import java.util.Calendar

/**
 * Registers itself as a global layout listener so tutorial hints are attached only after the first
 * layout, when their anchor views have a size.
 */
class PlayWriteScreenFragment : BaseFragment<PlayWriteScreenFragment, PlayWritePresenter>(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Kept so createContentView can show a title that arrives before the toolbar view exists.
     */
    private var title: String? = null

    private var titleTextView: TextView? = null

    private var yearSpinner: ArcolisSpinner? = null

    private var calendarButton: BackgroundImageButton? = null

    private var calendarView: View? = null

    private var zoneDotsView: ZoneDotsView? = null

    private var zoneSpinner: Spinner? = null

    private var zoneIndicatorBar: View? = null

    private var sceneRecyclerView: RecyclerView? = null

    private var zoneLinearLayout: LinearLayout? = null

    private var centerWriteButtons: View? = null

    private var writeAllBorderedButton: BorderedImageButton? = null

    private var writeSelectedButton: ArcolisButton? = null

    private var writeAllButton: ArcolisButton? = null

    private var progressDialog: WriteProgressDialog? = null

    private var leftSwipeTab: View? = null

    private var leftSwipeZoneDots: ZoneDotsView? = null

    private var leftSwipeText: TextView? = null

    private var rightSwipeTab: View? = null

    private var rightSwipeZoneDots: ZoneDotsView? = null

    private var rightSwipeText: TextView? = null

    /**
     * Pixel width of a swipe tab, read in onCreate. A tab rests off screen at minus this width on
     * the left and plus this width on the right; it is 0 until onCreate runs.
     */
    private var swipeTabWidth: Float = 0f

    override fun getLogTag(): String = "PlayWriteScreenFragment"

    /**
     * Holds at most one playing scene per zone; a later choice for the same zone replaces the
     * earlier one. It is filled only when no adapter is bound for that zone, and resetScenes
     * empties it.
     */
    private val pendingScenes = HashMap<Zone, Schedule>()

    /**
     * In single-list mode, updateZoneIndicators clears this map and rebinds, so only the shown
     * zone has an adapter. Calls for other zones then fall back to pendingScenes in
     * setSceneSelected, or do nothing in setScenesForZone and refreshScene.
     */
    private val sceneAdaptors = HashMap<Zone, SceneListAdapter>()

    /**
     * Stays -1 unless the fragment was created with arguments.
     */
    private var argumentId: Long = -1

    override fun createContentView(context: Context, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.toolbar_play_write_screen, parent, false)
        // The !! makes the toolbar layout's title view mandatory; a layout without it crashes
        // here.
        titleTextView = view.findViewById<TextView>(R.id.title_text_view)!!.apply { text = title }

        yearSpinner = view.findViewById<ArcolisSpinner>(R.id.year_spinner)?.apply {
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            // The adapter's bounds are the current year and ten years after it. Whether the upper
            // bound is included is up to NumberRangeSpinnerAdapter.
            adapter = NumberRangeSpinnerAdapter(context, currentYear, currentYear + 10)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    // do nothing
                }

                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                    // The item itself is the year, so the year value, not the position i, is
                    // passed to setCurrentIndex.
                    val year = getItem(i) as Int
                    presenter.setCurrentIndex(year)
                }
            }
        }

        calendarButton = view.findViewById<BackgroundImageButton>(R.id.calendar_button)?.apply {
            setOnClickListener { onCalendarButtonClick(it) }
        }

        return view
    }

    override fun createPresenter(): PlayWritePresenter = PlayWritePresenter(this, activity as AArcolisActivity)

    override fun hideAllPopups() {
    }

    override fun onScreenChanged(screen: Screen) {
        presenter.onScreenChanged(screen)
    }

    private fun onCalendarButtonClick(view: View) {
        presenter.togglePanel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            argumentId = SceneIdArgs.fromBundle(it)
        }

        // getDimension converts the resource to pixels for the current screen density.
        swipeTabWidth = resources.getDimension(R.dimen.play_write_swipe_tab_width)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_play_write_screen, container, false)
        // The listener is removed on its first call in onGlobalLayout.
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
        zoneDotsView = view.findViewById(R.id.zone_dots_view)
        zoneSpinner = view.findViewById(R.id.zone_spinner)
        zoneIndicatorBar = view.findViewById(R.id.zone_indicator_bar)
        sceneRecyclerView = view.findViewById<RecyclerView>(R.id.scene_recycler_view)?.apply {
            // Zone swiping is only wired on phones. Drag reordering below is attached on every
            // device.
            if (!resources.getBoolean(R.bool.is_tablet)) {
                addOnItemTouchListener(ZoneSwipeListener(context))
            }
            ItemTouchHelper(ZoneDragCallback()).attachToRecyclerView(this)
        }
        // Both views are optional in the layout; every later use goes through a null check.
        calendarView = view.findViewById(R.id.calendar_view)
        zoneLinearLayout = view.findViewById(R.id.zone_linear_layout)

        leftSwipeTab = view.findViewById(R.id.left_swipe_tab_layout)
        leftSwipeZoneDots = view.findViewById(R.id.left_swipe_tab_zone_dots)
        leftSwipeText = view.findViewById(R.id.left_swipe_tab_text_view)

        rightSwipeTab = view.findViewById(R.id.right_swipe_tab_layout)
        rightSwipeZoneDots = view.findViewById(R.id.right_swipe_tab_zone_dots)
        rightSwipeText = view.findViewById(R.id.right_swipe_tab_text_view)

        writeAllBorderedButton = view.findViewById(R.id.write_all_bordered_button)
        centerWriteButtons = view.findViewById(R.id.view_center_write_buttons)

        writeSelectedButton = view.findViewById<ArcolisButton>(R.id.write_selected_button)?.apply {
            setOnClickListener { onWriteSelectedClick(it) }
        }
        writeAllButton = view.findViewById<ArcolisButton>(R.id.write_all_button)?.apply {
            setOnClickListener { onWriteAllClick(it) }
        }
        return view
    }

    private fun onWriteSelectedClick(view: View) {
        presenter.startWriteShow()
    }

    private fun onWriteAllClick(view: View) {
        presenter.startVerifyAllScenes()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onDestroyView() {
        // The write is cancelled before super.onDestroyView, while the views are still attached.
        presenter.cancelWrite()
        super.onDestroyView()
    }

    override fun onGlobalLayout() {
        // Removing the listener first means the tutorial hints are attached once per view
        // hierarchy, not on every layout pass.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        centerWriteButtons?.let {
            TutorialHelper.attach(it, presenter, TrackingEvent.PLAY_WRITE_SCREEN_WRITE_PROJECT)
        }
        calendarButton?.let {
            TutorialHelper.attach(it, presenter, TrackingEvent.PLAY_WRITE_SCREEN_CALENDAR)
        }
    }

    fun setScreenTitle(title: String) {
        this.title = title
        titleTextView?.text = title
    }

    /**
     * The spinner reports both the position and the Zone at that position, so the presenter gets
     * the index and the zone together.
     */
    fun populateZones(zoneList: List<Zone>) {
        zoneSpinner?.let {
            it.adapter = ZoneSpinnerAdapter(it.context, zoneList)
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    // do nothing
                }

                override fun onItemSelected(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                    val zone = it.adapter.getItem(i) as Zone
                    presenter.onZoneSelected(i, zone)
                }
            }
        }

        zoneLinearLayout?.let {
            // Old rows are removed before rebuilding, so calling this again does not duplicate
            // zones. sceneAdaptors is not cleared here; entries are overwritten by zone key.
            it.removeAllViews()
            for (zone in zoneList) {
                val zoneView = LayoutInflater.from(context).inflate(R.layout.item_play_write_zone, it, false)
                zoneView.findViewById<ZoneDotsView>(R.id.zone_dots_view)?.setZoneColour(zone.colour)
                zoneView.findViewById<View>(R.id.zone_indicator_bar)?.setBackgroundColor(zone.colour.argb)
                zoneView.findViewById<TextView>(R.id.zone_name_text_view)?.text = zone.name
                zoneView.findViewById<RecyclerView>(R.id.scene_recycler_view)?.let { recyclerView ->
                    if (zone.isVisible) {
                        TutorialHelper.attach(recyclerView, presenter, TrackingEvent.PLAY_WRITE_SCREEN_SCENES)
                    }
                    ItemTouchHelper(ZoneDragCallback()).attachToRecyclerView(recyclerView)
                    // Each row's list gets its own adapter, so after this loop sceneAdaptors has
                    // an entry for every zone in zoneList.
                    bindZoneScenes(recyclerView, zone, zoneView)
                }
                it.addView(zoneView)
            }
        }
    }

    private fun bindZoneScenes(recyclerView: RecyclerView, zone: Zone, inflatedItemView: View? = null) {
        // The fragment-level bordered button wins when the layout has one. Otherwise each row uses
        // its own. With a shared button, every adapter drives its state, and the last zone bound
        // owns its click listener.
        val writeButton = writeAllBorderedButton
                ?: inflatedItemView?.findViewById<BorderedImageButton>(R.id.write_all_bordered_button)

        val sceneAdaptor = SceneListAdapter(context, zone, pendingScenes).apply {
            onSceneSelected = { scene, selected ->
                presenter.showScene(zone, scene, selected)
            }
            onScenesChanged = { sceneList, selected ->
                presenter.updateScenes(zone, sceneList, selected)
            }
            onCountChanged = { selected, total ->
                writeButton?.state = when {
                    selected == 0 -> BorderedImageButton.State.INACTIVE
                    selected < total -> BorderedImageButton.State.PARTIALLY_ACTIVE
                    else -> BorderedImageButton.State.ACTIVE
                }
            }
            // This lambda's zone parameter shades the outer zone, so the menu acts on the zone the
            // adapter passes in.
            menuClickListener = { zone, scene, view ->
                PopupMenuHelper.buildMenu(
                        R.menu.menu_scene,
                        if (zone.scenes.size < 2) listOf(R.id.menu_item_delete_scene) else null,
                        view,
                        { menuItemId: Int ->
                            when (menuItemId) {
                                R.id.menu_item_scene_settings -> {
                                    presenter.assignScene(zone, scene)
                                    true
                                }
                                R.id.menu_item_delete_scene -> {
                                    presenter.deleteScene(zone, scene)
                                    true
                                }
                                else -> false
                            }
                        }
                )
            }
            // Called after onCountChanged is assigned, so the write button's state reflects the
            // adapter's starting selection, including any pending scene.
            notifyCountChanged()
        }

        sceneAdaptors[zone] = sceneAdaptor

        // Each bind installs a fresh layout manager along with the new adapter.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = sceneAdaptor

        writeButton?.let { button ->
            button.setOnClickListener { toggleAllScenes(button, sceneAdaptor, it) }
        }
    }

    private fun toggleAllScenes(writeButton: BorderedImageButton, sceneAdaptor: SceneListAdapter, view: View) {
        // A fully active button deselects every scene; inactive or partial selects them all. For
        // example, 2 of 3 selected becomes 3 of 3.
        val selected = when (writeButton.state) {
            BorderedImageButton.State.ACTIVE -> false
            BorderedImageButton.State.INACTIVE, BorderedImageButton.State.PARTIALLY_ACTIVE -> true
        }
        sceneAdaptor.updateAllScenes(selected)
    }

    fun updateZoneIndicators(leftZone: Zone?, zone: Zone, rightZone: Zone?) {
        zoneDotsView?.setZoneColour(zone.colour)
        zoneIndicatorBar?.setBackgroundColor(zone.colour.argb)
        // A null neighbour means the shown zone is at that end of the list, so that tab's dots and
        // text are cleared.
        if (leftZone != null) {
            leftSwipeZoneDots?.setZoneColour(leftZone.colour)
            leftSwipeText?.text = leftZone.name
        } else {
            leftSwipeZoneDots?.clearZoneColours()
            leftSwipeText?.text = null
        }
        if (rightZone != null) {
            rightSwipeZoneDots?.setZoneColour(rightZone.colour)
            rightSwipeText?.text = rightZone.name
        } else {
            rightSwipeZoneDots?.clearZoneColours()
            rightSwipeText?.text = null
        }

        // Dropping every adapter before binding the shown zone leaves exactly one entry when
        // sceneRecyclerView exists, and none when it does not.
        sceneAdaptors.clear()
        sceneRecyclerView?.let {
            bindZoneScenes(it, zone)
        }
    }

    fun setSceneSelected(zone: Zone, scene: Schedule, selected: Boolean) {
        // If sceneAdaptors has no adapter for this zone, the choice is kept in pendingScenes
        // instead. Deselecting removes the zone's pending entry.
        sceneAdaptors[zone]?.setPlayingScene(scene, selected) ?: run {
            if (selected) {
                pendingScenes[zone] = scene
            } else {
                pendingScenes.remove(zone)
            }
        }
    }

    /**
     * Maps the drag distance onto the left tab, which rests at minus swipeTabWidth. With a width
     * of 100, a drag of 40 puts the tab at -60. Any drag of 100 or more pins it at 0 and returns
     * true, meaning fully revealed.
     */
    fun dragLeftTab(newTranslation: Float): Boolean {
        if (newTranslation >= swipeTabWidth) {
            leftSwipeTab?.translationX = 0f
            return true
        } else {
            leftSwipeTab?.translationX = newTranslation - swipeTabWidth
            return false
        }
    }

    /**
     * Mirror of dragLeftTab: the right tab rests at plus swipeTabWidth. With a width of 100, a
     * drag of 40 puts it at 60; 100 or more pins it at 0 and returns true.
     */
    fun dragRightTab(newTranslation: Float): Boolean {
        if (newTranslation >= swipeTabWidth) {
            rightSwipeTab?.translationX = 0f
            return true
        } else {
            rightSwipeTab?.translationX = swipeTabWidth - newTranslation
            return false
        }
    }

    fun slideLeftTabOut() {
        // Animates from wherever the drag left the tab back to its hidden resting position.
        leftSwipeTab?.let { animateTabTranslation(it, it.translationX, -swipeTabWidth) }
    }

    fun slideRightTabOut() {
        rightSwipeTab?.let { animateTabTranslation(it, it.translationX, swipeTabWidth) }
    }

    private fun animateTabTranslation(swipeTabLayout: View, from: Float, to: Float) {
        // Each call starts a new animator with a decelerating curve and a duration from resources.
        ValueAnimator.ofFloat(from, to).apply {
            interpolator = DecelerateInterpolator()
            duration = resources.getInteger(R.integer.play_write_swipe_tab_animation_duration_millis).toLong()
            addUpdateListener { setTranslationFromAnimator(swipeTabLayout, it) }
            start()
        }
    }

    private fun setTranslationFromAnimator(swipeTabLayout: View, valueAnimator: ValueAnimator) {
        swipeTabLayout.translationX = (valueAnimator.animatedValue as Float)
    }

    fun setScenesForZone(zone: Zone, sceneList: List<Schedule>) {
        // Does nothing when the zone has no bound adapter.
        sceneAdaptors[zone]?.refreshScenes(sceneList)
    }

    fun refreshScene(zone: Zone, scene: Schedule) {
        // Despite the method name, the scene is removed from the zone's adapter.
        sceneAdaptors[zone]?.removeScene(scene)
    }

    fun selectZone(position: Int) {
        // Changing the selection normally fires the spinner's listener, which reports the zone
        // back to presenter.onZoneSelected.
        zoneSpinner?.setSelection(position)
    }

    fun showWriteProgress(title: String? = null, zoneColours: Collection<Int>? = null, progress: WriteProgress) {
        throw NullPointerException()
    }

    fun showProgressWithResource(title: String?, progress: Float, messageResId: Int) {
        // context!! requires the fragment to be attached when this is called.
        updateWriteProgress(title, null, progress, context!!.getString(messageResId))
    }

    fun updateWriteProgress(title: String? = null, zoneColours: Collection<ZoneColour>? = null,
                            progress: Float? = null, message: String? = null) {
        // A null progress counts as -1, so it keeps or creates the dialog. A value above 1, or
        // NaN, dismisses it. For example, 1.0 shows the dialog and 1.5 closes it.
        if (!((progress ?: -1f) <= 1f)) {
            dismissWriteProgress()
        } else {
            // The dialog is created once, and only when a fragment manager is present. The title
            // is used only at creation and ignored on later updates.
            if (progressDialog == null) {
                fragmentManager?.let {
                    progressDialog = WriteProgressDialog.newInstance(title ?: "").apply {
                        show(it, "WriteProgressDialog")
                    }
                }
            }

            progressDialog?.let {
                zoneColours?.let { zoneColours ->
                    it.setZoneColours(zoneColours)
                }

                // Progress and message are only pushed together; a call that sets only zone
                // colours leaves the shown progress as it was.
                if (progress != null && message != null) {
                    it.setProgress(progress, message)
                }
            }
        }
    }

    fun dismissWriteProgress() {
        progressDialog?.let {
            try {
                it.dismiss()
                // The reference is cleared only after a successful dismiss. If dismiss throws, the
                // old dialog is kept and later updates still go to it.
                progressDialog = null
            } catch (ise: IllegalStateException) {
                // ignored when the dialog can no longer be dismissed
            }
        }
    }

    fun setCalendarExpansion(year: Float, calendar: Boolean) {
        // year is a 0 to 1 expansion fraction; the eased value drives alpha on both the spinner
        // and the calendar.
        val interpolation = Easing.SQUARE_ACCELERATE.ease(year)
        yearSpinner?.let {
            if (year > 0) {
                it.visibility = View.VISIBLE
                it.alpha = interpolation
            } else {
                // INVISIBLE keeps the spinner's space in the toolbar while it is hidden.
                it.visibility = View.INVISIBLE
            }
        }

        calendarView?.let {
            val layoutParams = it.layoutParams
            // The height scales linearly. For example, with a full height of 200px, a fraction of
            // 0.5 gives 100px and 0 collapses the view.
            layoutParams.height = (year * it.resources.getDimensionPixelSize(R.dimen.play_write_calendar_view_height)).toInt()
            it.layoutParams = layoutParams
            it.alpha = interpolation
            // Keeps the calendar button pressed to match the calendar flag while the panel is
            // open.
            calendarButton?.isPressed = calendar
        }
    }

    fun resetScenes() {
        // Both bound adapters and waiting selections are cleared, so no zone keeps a playing
        // scene.
        sceneAdaptors.forEach {
            it.value.clearPlayingScene()
        }
        pendingScenes.clear()
    }

    fun showSceneSettings() {
        val dialog = SceneSettingsDialog.newInstance()
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        dialog.show(childFragmentManager, dialog.logTag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is destroyed after the fragment's own teardown.
        presenter.destroy()
    }

    companion object {
        fun newInstance() = PlayWriteScreenFragment()
    }

    /**
     * Attached once to each scene list; a drag moves the rows of the adapter the list holds now, so
     * the list keeps one helper while its zone changes.
     */
    class ZoneDragCallback : ItemTouchHelper.Callback() {
        /**
         * Rows are picked up for reordering by a long press.
         */
        override fun isLongPressDragEnabled(): Boolean = true

        override fun isItemViewSwipeEnabled(): Boolean = true

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Rows move only up or down. The swipe flags are 0, so no row is swiped away.
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            (recyclerView.adapter as SwipeListener).onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // do nothing
        }
    }

    /**
     * PENDING covers a new touch that has not yet moved past the threshold. INTERCEPT means a
     * horizontal drag now owns the gesture. IGNORE means the gesture was vertical or has ended.
     */
    enum class SwipeState {
        PENDING,
        INTERCEPT,
        IGNORE
    }

    /**
     * An inner class, so it can report offsets straight to the fragment's presenter.
     */
    inner class ZoneSwipeListener(private val context: Context) : RecyclerView.OnItemTouchListener {
        private val swipeThreshold = context.resources.getDimension(R.dimen.play_write_zone_swipe_threshold)

        private var swipeState = SwipeState.IGNORE

        private var startX = 0f
        private var startY = 0f

        /**
         * For example, with a threshold of 20, a move of (15, 5) stays pending because its length
         * is about 15.8. A move of (18, 9), length about 20.1, is mostly horizontal, so it is
         * intercepted. A move of (10, 20) is ignored for the rest of the gesture.
         */
        override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
            return when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    swipeState = SwipeState.PENDING
                    startX = motionEvent.x
                    startY = motionEvent.y
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    when (swipeState) {
                        PlayWriteScreenFragment.SwipeState.PENDING -> {
                            val deltaX = motionEvent.x - startX
                            val deltaY = motionEvent.y - startY
                            val change = MathUtils.hypot(deltaX, deltaY)
                            if (change >= swipeThreshold) {
                                val absX = Math.abs(deltaX)
                                val absY = Math.abs(deltaY)
                                if (absX > absY) {
                                    swipeState = SwipeState.INTERCEPT
                                    // The start point is reset at interception, so the first
                                    // reported scroll offset begins near 0 and does not jump by
                                    // the threshold.
                                    startX = motionEvent.x
                                    startY = motionEvent.y
                                    return true
                                } else {
                                    swipeState = SwipeState.IGNORE
                                }
                            }
                            false
                        }
                        PlayWriteScreenFragment.SwipeState.IGNORE -> false
                        PlayWriteScreenFragment.SwipeState.INTERCEPT -> true
                    }
                }
                else -> {
                    // Any action other than down or move, such as up or cancel, ends tracking and
                    // reports a zero offset so the tabs can settle.
                    swipeState = SwipeState.IGNORE
                    presenter.onScroll(0f)
                    false
                }
            }
        }

        override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {
            // Events only arrive here after onInterceptTouchEvent returned true, so the INTERCEPT
            // check guards against events from other states.
            if (swipeState == SwipeState.INTERCEPT) {
                when (motionEvent.action) {
                    MotionEvent.ACTION_MOVE -> {
                        presenter.onScroll(motionEvent.x - startX)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Only a finger lift ends the scroll. Any other action, such as cancel,
                        // resets the state without calling onScrollEnd.
                        presenter.onScrollEnd()
                        swipeState = SwipeState.IGNORE
                    }
                    else -> {
                        swipeState = SwipeState.IGNORE
                    }
                }
            }
        }

        /**
         * Requests from child views to stop intercepting are ignored, so swipeState keeps
         * governing the gesture.
         */
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

    }

}

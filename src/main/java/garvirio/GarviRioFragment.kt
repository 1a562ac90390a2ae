/*
 * Runs a design-screen editor whose view work is driven by an EffectSettingsPresenter built in
 * createPresenter. User input from spinners, play and rewind zones, clicks and drags goes to that
 * presenter. The presenter sends state back through public setters such as setZones, setScenes,
 * setEffects, setGroups and setPlaybackTime, which rebuild adapters and refresh views. The main
 * layout comes from inflateLayout and the toolbar from createContentView, and both fill the same
 * view fields. Zone and scene indices live in fields so the spinners can be rebound with the right
 * row whenever lists change or the toolbar is rebuilt. Sub-screens are opened by committing a
 * fragment transaction and pushing a UI context on the activity, with lambdas that remove the
 * fragment or hide the container again.
 */
package garvirio

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.NavigationStack
import com.gartaro.arcolis.ui.fixtures.garvirio.timeline.TimelineView
import com.gartaro.arcolis.ui.fixtures.garvirio.scenesettings.SceneSettingsDialog
import com.gartaro.arcolis.widget.ArcolisButton
import com.gartaro.arcolis.widget.ArcolisSpinner
import com.gartaro.arcolis.widget.ButtonDropDownView
import com.gartaro.arcolis.widget.FloatingIconToggleButton
import com.gartaro.arcolis.widget.RadioButtonSelector
import com.gartaro.arcolis.widget.SwipeableFrame

import app.project.FixtureGroup
import app.project.Zone
import effect.BaseEffect
import app.palette.AdvancedColourEditorFragment
import app.effects.settings.EffectSettingsFragment
import app.wizard.WizardScreenFragment
import app.dialog.EditItemNameDialogFragment
import app.tracking.TutorialHelper
import navigation.Screen
import tracking.TrackingEvent
import app.ui.adapter.EditorFragment
import app.ui.adapter.ZoneSpinnerAdapter
import app.ui.adapter.TouchModeAdapter
import app.listener.ClickActionListener
import app.playback.PlaybackManager
import swipe.SwipeListener
import app.extensions.ResourceDims
import schedule.Schedule
import fixture.FixtureSurfaceController

class GarviRioFragment : EditorFragment<GarviRioFragment, EffectSettingsPresenter>(),
    ViewTreeObserver.OnGlobalLayoutListener, FixtureSurfaceController.AdvancedColourEditorHost {

    /**
     * Null until setZones runs, and bindZoneSpinner does nothing while it is null.
     */
    private var zoneList: List<Zone>? = null

    /**
     * Kept as a mutable list because SceneSelectedListener appends newly created scenes to it.
     * Stays null until setScenes runs, and that listener dereferences it with !!.
     */
    private var sceneList: ArrayList<Schedule>? = null

    /**
     * Anchor for the snackbar. setSnackbarVisible(true) requires it to be bound by inflateLayout
     * first.
     */
    private var innerContentView: FrameLayout? = null

    /**
     * Filled by bindTimeViews from the main layout and again from each toolbar, so these point
     * into whichever of them was bound last.
     */
    private var shortPlaybackTimeView: TextView? = null
    private var fullPlaybackTimeView: TextView? = null
    private var shortTotalTimeView: TextView? = null
    private var fullTotalTimeView: TextView? = null

    /**
     * The zones are the click targets, and the images only show the icons.
     */
    private var rewindButtonZone: View? = null
    private var rewindButtonImage: ImageView? = null
    private var playButtonZone: View? = null
    private var playButtonImage: ImageView? = null

    private var timelineCard: CardView? = null
    private var sceneSettingsImage: ImageView? = null
    private var groupRecycler: RecyclerView? = null
    private var settingsCard: CardView? = null
    private var wizardCard: CardView? = null
    private var timelineSelector: View? = null
    private var addGroupButton: View? = null
    private var staticEffectFrame: View? = null
    private var fixtureMapCenter: View? = null

    private var zoneSpinner: ArcolisSpinner? = null
    /**
     * Row that bindZoneSpinner selects. It is written by setZones, setZoneIndex and
     * ZoneSelectedListener.
     */
    private var zoneIndex: Int = 0
    /**
     * Must be set by createContentView before setScenes or a scene selection runs, since
     * bindSceneSpinner and SceneSelectedListener read it without a check.
     */
    lateinit var sceneSpinner: ArcolisSpinner
    /**
     * Row that bindSceneSpinner selects, applied only while it lies within the scene list.
     */
    private var sceneIndex: Int = 0

    private var layersSwitcher: ViewSwitcher? = null
    private var effectBottomContainer: ViewGroup? = null
    private var effectSelectionContainer: ViewGroup? = null
    private var effectRecycler: RecyclerView? = null
    private var addEffectButton: ArcolisButton? = null

    private var timelineView: TimelineView? = null

    /**
     * One callback shared by every effect list, with its listener switched to each new
     * EffectListAdapter in setEffects.
     */
    private val reorderCallback = ReorderCallback(null)

    /**
     * An ItemTouchHelper serves one RecyclerView at a time. Attaching it to another detaches it
     * from the previous one.
     */
    private val itemTouchHelper = ItemTouchHelper(reorderCallback)

    private var effectSettingsFragment: EffectSettingsFragment? = null

    private var effectAdapter: EffectListAdapter? = null
    private var groupAdapter: GroupListAdapter? = null

    /**
     * Non-null exactly while a snackbar from setSnackbarVisible is on screen, which prevents a
     * second one from being stacked.
     */
    private var snackbar: Snackbar? = null
    
    /**
     * The button keeps no play state itself. It asks the presenter to toggle, and the icon changes
     * only through setPlayIcon.
     */
    private fun onPlayZoneClick(view: View) {
        presenter.toggleEffectMode()
    }

    private fun onToolbarClick(view: View) {
        presenter.refreshView()
    }

    /**
     * Puts the wizard in its container and pushes a BACK context whose toolbar content comes from
     * the wizard and whose createAction removes it. Without an attached AArcolisActivity, nothing
     * happens.
     */
    private fun openWizard(view: View) {
        arcolisActivity?.let{ activity ->
            val wizard = WizardScreenFragment.newInstance(presenter.getProjectId())
            val fragmentManager = activity.supportFragmentManager
            fragmentManager.beginTransaction().replace(R.id.wizard_fragment_container, wizard, "WizardScreenViewFragment").commit()
            activity.addUIContext(
                navigationType = NavigationStack.NavigationType.BACK,
                navigationItemDrawableId = R.drawable.ic_arrow_back,
                optionalCreateMenuView = { context, parent -> wizard.createContentView(context, parent) },
                createAction = { fragmentManager.beginTransaction().remove(wizard).commit() }
            )
        }
    }

    /**
     * Refreshes the presenter's view before showing the dialog, and showSceneSettings refreshes it
     * once more.
     */
    private fun onSceneSettingsClick() {
        presenter.refreshView()
        showSceneSettings()
    }

    /**
     * The dialog starts with the effect's current name, and its callback renames through the
     * presenter at the same index. Without a fragment manager the dialog is built but never shown.
     */
    private fun showEffectNameDialog(effect: BaseEffect, index: Int) {
        var dialog = EditItemNameDialogFragment.newInstance(effect.name, R.string.design_screen_edit_effect_name_dialog_title, R.string.design_screen_edit_effect_name_dialog_subtitle) @JvmSerializableLambda { effectName ->
            presenter.renameEffect(effect, effectName, index)
        }        
        var fm = arcolisActivity?.supportFragmentManager
        if (fm != null) {
            // Both name dialogs use this target fragment and the same request code, so the request
            // code alone cannot tell them apart.
            dialog.setTargetFragment(this, 38)
            dialog.show(fm,dialog.tag)
        }
    }

    /**
     * Same flow as showEffectNameDialog, applied to a fixture group and presenter.renameGroup.
     */
    private fun showGroupNameDialog(group: FixtureGroup, index: Int) {
        var dialog = EditItemNameDialogFragment.newInstance(group.name, R.string.design_screen_edit_group_name_dialog_title, R.string.design_screen_edit_group_name_dialog_subtitle) @JvmSerializableLambda { groupName ->
            presenter.renameGroup(group, groupName, index)
        }
        var fm = arcolisActivity?.supportFragmentManager
        if (fm != null) {
            dialog.setTargetFragment(this, 38)
            dialog.show(fm,dialog.tag)
        }
    }

    /**
     * Returned by getLogTag.
     */
    private var screenName = "GarviRioFragment"

    companion object {
        fun newInstance(): GarviRioFragment = GarviRioFragment()
    }

    /**
     * Drag-only callback that supports vertical moves and no swiping. Each onMove reports one step
     * to the listener for live reordering, and clearView reports the net move once. Example:
     * dragging a row from 2 to 3 to 4 calls onItemMoved(2,3) and onItemMoved(3,4), then
     * onItemMoveFinished(2,4). Dragging 2 to 3 and back to 2 reports no finished move.
     */
    class ReorderCallback(
        var listener: SwipeListener?
    ) : ItemTouchHelper.Callback() {

        /**
         * -1 means no drag is in progress. The first onMove of a drag fills fromPosition.
         */
        private var fromPosition = -1
        private var toPosition = -1

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // The swipe flags are 0, so ItemTouchHelper never starts a swipe and onSwiped has no
            // work.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        /**
         * A long press starts a drag with no explicit startDrag call.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            // Only the first step of a drag sets the start, so later steps do not overwrite it.
            if (fromPosition == -1) {
                fromPosition = from
            }
            toPosition = to

            listener?.onItemMoved(from, to)
            // Returning true accepts each step, so the drag carries on to the next target.
            return true
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // The row is faded while the finger is down and restored on release, so a recycled row
            // does not stay faded.
            viewHolder.itemView.alpha = if (isCurrentlyActive) 0.5f else 1.0f
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            // Report the whole drag once, from its first start to its last target
            val from = fromPosition
            val to = toPosition
            // A drag that ends where it began, or a touch that never moved, is not reported.
            if (from != -1 && to != -1 && from != to) {
                listener?.onItemMoveFinished(from, to)
            }
            // Reset so the next drag records its own start.
            fromPosition = -1
            toPosition = -1
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }


    override fun getLogTag(): String = screenName

    override fun onScreenChanged(screen: Screen) {
        presenter.onScreenChanged(screen)
    }

    /**
     * Handles scene spinner selections, including the extra trailing row that SceneSpinnerAdapter
     * adds after the real scenes.
     */
    inner class SceneSelectedListener : AdapterView.OnItemSelectedListener {

        override fun onNothingSelected(parent: AdapterView<*>) {}

        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            presenter.refreshView()
            val sceneList = sceneList!!

            // The item after the last scene creates a new one
            if (pos > sceneList.lastIndex) {
                val previousScene = presenter.createScene(pos + 1)
                if (previousScene != null) {
                    sceneList.add(previousScene)
                    // Rebinding rebuilds the adapter and reapplies the old sceneIndex, and the
                    // lines below then move the selection to pos.
                    refreshSceneSpinner()
                }
            }

            // Stored before the presenter is told, so a later rebind keeps this row.
            sceneIndex = pos
            // A spinner may report its selection again from setSelection, so the row is set only
            // when it is not the selected one already.
            if (sceneSpinner.selectedItemPosition != pos) sceneSpinner.setSelection(pos)
            presenter.selectScene(pos)
        }
    }

    /**
     * A zone change asks the presenter to load that zone's scenes. The index is stored so
     * bindZoneSpinner reselects the zone after a rebind.
     */
    inner class ZoneSelectedListener : AdapterView.OnItemSelectedListener {

        override fun onNothingSelected(view: AdapterView<*>) {}

        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            presenter.refreshView()
            presenter.loadScenes(pos)
            zoneIndex = pos
        }
    }

    /**
     * Shows one row per scene plus a final row for adding a scene. The add row has its image
     * shown, a grey background and a generic label, while scene rows show the scene name on a
     * transparent background. Every row is inflated fresh and the recycled view is ignored.
     */
    inner class SceneSpinnerAdapter(
        private val context: Context,
        private val scenes: Array<Schedule>
    ) : BaseAdapter() {
        override fun getDropDownView(pos: Int, view: View?, parent: ViewGroup): View =
            createView(pos, view, parent, isDropDownView = true)

        override fun getItemId(pos: Int): Long = pos.toLong()

        /**
         * The add row has no scene, so it yields an empty string.
         */
        override fun getItem(pos: Int): String = if (pos > scenes.lastIndex) {
            ""
        } else {
            scenes[pos].toString()
        }

        /**
         * Example: 3 scenes give 4 rows, where rows 0 to 2 are scenes and row 3 adds one. An empty
         * list gives a single add row at 0.
         */
        override fun getCount(): Int = scenes.size + 1

        override fun getView(pos: Int, view: View?, parent: ViewGroup): View =
            createView(pos, view, parent, isDropDownView = false)

        private fun createView(pos: Int, view: View?, parent: ViewGroup, isDropDownView: Boolean): View =
            LayoutInflater.from(context)
                .inflate(R.layout.item_new_scene_spinner, parent, false)
                .apply {
                    val showImage: Int
                    val sceneName: String
                    val backgroundColourId: Int
                    val textColourId: Int

                    if (pos > scenes.lastIndex) {
                        showImage = View.VISIBLE
                        // getString is the fragment's own, reached because this is an inner class.
                        sceneName = getString(R.string.Scene)
                        backgroundColourId = R.color.unselected_item_grey
                        textColourId = R.color.button_text_colour
                    } else {
                        showImage = View.GONE
                        sceneName = scenes[pos].name
                        backgroundColourId = android.R.color.transparent
                        textColourId = R.color.action_bar_text
                    }

                    findViewById<ImageView>(R.id.effectSpinnerImages)!!.visibility = showImage
                    findViewById<LinearLayout>(R.id.scene_layout)!!.setBackgroundColor(
                        ContextCompat.getColor(context, backgroundColourId)
                    )
                    findViewById<TextView>(R.id.effectSpinnerTextView)!!.apply {
                        setTextColor(ContextCompat.getColor(context, textColourId))
                        text = sceneName
                    }

                    // Only drop-down rows get the fixed height. The collapsed spinner keeps the
                    // inflated height, and layoutParams exist because the row was inflated against
                    // parent.
                    if (isDropDownView) {
                        layoutParams = layoutParams.apply {
                            height =
                                resources.getDimensionPixelSize(R.dimen.zone_scene_spinner_drop_down_height)
                        }
                    }
                }
    }

    /**
     * The unchecked cast requires the host activity to be an AArcolisActivity.
     */
    override fun createPresenter(): EffectSettingsPresenter = (activity as AArcolisActivity).let {
        EffectSettingsPresenter(this, it)
    }

    /**
     * Rebinds one effect row without replacing the adapter.
     */
    fun notifyEffectChanged(position: Int) {
        effectAdapter?.notifyItemChanged(position)
    }

    /**
     * Only stores the index, and the spinner picks it up on its next bind.
     */
    fun setSceneIndex(index: Int) {
        sceneIndex = index
    }

    fun setZoneIndex(index: Int) {
        zoneIndex = index
    }

    /**
     * Builds the toolbar shown by the activity, which can happen more than once, for example from
     * openSceneSelection. Each call repoints the spinner, time and tutorial fields at the newest
     * toolbar and rebinds both spinners from the current lists and indices.
     */
    override fun createContentView(context: Context, parent: ViewGroup): View {
        val root =
            LayoutInflater.from(context).inflate(R.layout.toolbar_design_screen, parent, false)
                .apply {
                    setOnClickListener { onToolbarClick(it) }

                    bindTimeViews(this)

                    zoneSpinner = findViewById<ArcolisSpinner>(R.id.spinner_zones)!!.apply {
                        onItemSelectedListener = ZoneSelectedListener()
                    }

                    sceneSpinner = findViewById<ArcolisSpinner>(R.id.spinner_scenes)!!.apply {
                        onItemSelectedListener = SceneSelectedListener()
                    }

                    // Listeners are attached before binding, so any selection event raised by the
                    // rebind reaches the presenter.
                    bindZoneSpinner()
                    bindSceneSpinner()

                    // These views are also used by onGlobalLayout. They get a tutorial only if
                    // this toolbar exists by the first layout pass.
                    timelineSelector = findViewById(R.id.layer_timeline_selector)
                    settingsCard = findViewById(R.id.cardview_settings)
                    wizardCard = findViewById(R.id.cardview_wizard)
                    fixtureMapCenter = findViewById(R.id.center_of_toolbar)

                    findViewById<RadioButtonSelector>(R.id.layer_timeline_selector)?.apply {
                        onItemSelectedFunction = {
                            when (it) {
                                0 -> presenter.hideFixturePanel()
                                1 -> presenter.showFixturePanel()
                            }
                        }
                    }

                    findViewById<ImageView>(R.id.imageview_scene_settings)?.apply {
                        setOnClickListener(ClickActionListener { onSceneSettingsClick() })
                    }

                    findViewById<ImageView>(R.id.imageview_wizard_screen)?.apply {
                        setOnClickListener { openWizard(it) }
                    }
                }

        view

        return root
    }


    /**
     * Reverses openSceneSelection by showing the first switcher child and the effect controls
     * again.
     */
    fun showMainLayer() {
        layersSwitcher?.displayedChild = 0
        effectBottomContainer?.visibility = View.VISIBLE
        addEffectButton?.visibility = View.VISIBLE
    }

    fun setTimelineEnabled(enable: Boolean) {
        timelineCard?.apply {
            // Disabled state takes its alpha from a dimen resource. isEnabled also stops the
            // card's click listener from firing.
            val alpha = if (enable) 1.0f else ResourceDims.getFloat(
                this@GarviRioFragment.resources,
                R.dimen.control_disabled_alpha
            )
            setAlpha(alpha)
            isEnabled = enable
        }
    }

    /**
     * Replaces the effect adapter on each call. On tablets the adapter also gets the fragment
     * view's swipeable frame for revealing row actions. The callbacks index into the effects list
     * captured here, so positions match only this adapter's list.
     */
    fun setEffects(effects: List<BaseEffect>, setTimeline: Boolean = true) {
        var swipeableFrame: SwipeableFrame? = null;

        if (resources.getBoolean(R.bool.is_tablet) && view != null) {

            swipeableFrame = requireView().findViewById<View>(R.id.swipeable_frame) as SwipeableFrame
        }


        // Detached first, so the helper does not keep serving a list bound to the old adapter.
        itemTouchHelper.attachToRecyclerView(null)
        this.effectAdapter = EffectListAdapter(
            effects,
            onEffectSelect = { presenter.confirmSelectEffect(it) },
            onEffectDelete = { presenter.deleteEffect(it) },
            onEffectMove = { presenter.moveEffectToPosition(effects[it], effects, it) },
            onEditEffectName = { idx -> showEffectNameDialog(effects[idx], idx) },
            swipedRevealFrame = swipeableFrame
        ).also { adapter ->
            this.reorderCallback.listener = adapter;
            
            // The drop-down list hides its add-item frame and starts with no selection. The helper
            // attaches to it here, but the effectRecycler step below takes the helper over
            // whenever both lists exist.
            effectSelectorListDropDownView?.apply {
                noItemsText = getString(R.string.no_effects)
                findViewById<FrameLayout>(R.id.add_item_frame)?.visibility = View.GONE
                setAdaptor(adapter, 0)
                adapter.setSelected(-1)
                itemTouchHelper.attachToRecyclerView(this.recyclerView)
            }
        }
        effectRecycler?.apply {
            layoutManager = LinearLayoutManager(context)
            // -1 means no effect row is selected.
            effectAdapter!!.setSelected(-1)
            adapter = effectAdapter
            itemTouchHelper.attachToRecyclerView(this)
        }

        // Pass false to refresh the list while leaving the timeline as it is.
        if (setTimeline) {
            setTimelineEffects(effects)
        }
    }

    fun setTimelineEffects(effectList: List<BaseEffect>) {
        timelineView?.setEffects(effectList)
    }

    /**
     * Updates both time labels and the timeline cursor. Only when syncPlayback is true is the
     * position also sent to PlaybackManager.
     */
    fun setPlaybackTime(
        positionMs: Long,
        shortTimeString: String,
        fullTimeString: String,
        syncPlayback: Boolean,
        durationMs: Long
    ) {
        shortPlaybackTimeView?.text = shortTimeString
        fullPlaybackTimeView?.text = fullTimeString
        timelineView?.setPlaybackTime(positionMs)
        if (syncPlayback) {
            PlaybackManager.onPlaybackProgress(positionMs, durationMs)
        }
    }

    /**
     * Same pattern as openWizard, except the popAction saves the palette before returning true.
     */
    override fun openAdvancedColourEditor() {
        arcolisActivity?.let { activity ->
            val fragmentManager = activity.supportFragmentManager
            val editor = AdvancedColourEditorFragment.newInstance()
            fragmentManager.beginTransaction().replace(
                R.id.advanced_colour_editor_fragment_container,
                editor,
                "AdvancedColourEditorFragment"
            ).commit()
            activity.addUIContext(
                navigationType = NavigationStack.NavigationType.BACK,
                navigationItemDrawableId = R.drawable.ic_arrow_back,
                optionalCreateMenuView = { context, parent -> editor.createContentView(context, parent) },
                popAction = {
                    editor.savePalette()
                    true
                },
                createAction = { fragmentManager.beginTransaction().remove(editor).commit() }
            )
        }
    }

    /**
     * Pops whichever UI context is on top of the activity's stack.
     */
    fun closeAdvancedColourEditor() {
        arcolisActivity?.popUIContext()
    }

    /**
     * The adapter is fully rebound so the highlight moves. A negative position is still passed on,
     * but the list does not scroll for it.
     */
    fun setSelectedGroup(position: Int) {
        groupAdapter?.let {
            it.setSelectedPosition(position)
            it.notifyDataSetChanged()
            if (position >= 0) {
                groupRecycler?.scrollToPosition(position)
            }
        }
    }

    fun setBlockMovement(block: Boolean) {
        timelineView?.setBlockMovement(block)
    }

    fun setEffectSelectionEnabled(enabled: Boolean) {
        effectAdapter?.setSelectionEnabled(enabled)
    }

    /**
     * Selection is switched back on first, since setEffectSelectionEnabled(false) can turn it off.
     */
    fun selectEffect(position: Int) {
        effectAdapter?.setSelectionEnabled(true)
        effectAdapter?.setSelected(position, false)
    }

    /**
     * Builds a horizontal group list with a new adapter. The add button is rebound each time so it
     * captures this groupList.
     */
    fun setGroups(groupList: ArrayList<FixtureGroup>) {
        this.groupAdapter = GroupListAdapter(
            groupList,
            onGroupSelect = { presenter.updateGroup(it) },
            onGroupAdd = { presenter.mergeGroupFixtures(it) },
            onEditGroup = { group, idx -> showGroupNameDialog(group, idx) },
            onDeleteGroup = { presenter.deleteGroup(it) }
        )
        addGroupButton?.setOnClickListener { onAddGroupClick(groupList, it) }
        groupRecycler?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@GarviRioFragment.groupAdapter
        }
    }

    /**
     * Uses replaceUIContext instead of pushing a new context. The popAction asks the presenter
     * whether settings are visible. The createAction resets the settings, removes the fragment and
     * stops the editor, in that order.
     */
    fun openEffectSettings(someMs: Long, allMs: Long, effectName: String) {
        arcolisActivity?.let {
            val fragmentManager = it.supportFragmentManager
            val effectSettingsFragment = EffectSettingsFragment.newInstance(someMs, allMs)
            fragmentManager.beginTransaction().replace(
                R.id.effect_settings_fragment_container,
                effectSettingsFragment,
                "EffectSettingsFragment"
            ).commit()
            it.replaceUIContext(
                optionalCreateMenuView = { ctx, parent -> getDefaultToolbarContent(ctx, parent, effectName) },
                popAction = { presenter.isEffectSettingsVisible() },
                createAction = {
                    presenter.resetSettings()
                    fragmentManager.beginTransaction().remove(effectSettingsFragment).commit()
                    presenter.stopEditor()
                })
            this.effectSettingsFragment = effectSettingsFragment
        }
    }

    /**
     * Selects the first scene whose timestamp matches the current scene, and falls back to 0 when
     * there is no match or no current scene. Example: timestamps 10, 20, 30 with a current scene
     * at 20 give sceneIndex 1.
     */
    fun setScenes(newSceneList: ArrayList<Schedule>, currentScene: Schedule?) {
        sceneList = newSceneList
        sceneIndex = 0
        for (index in newSceneList.indices) {
            if (currentScene != null && currentScene.timestamp == newSceneList[index].timestamp) {
                sceneIndex = index.coerceAtMost(newSceneList.lastIndex)
                break
            }
        }
        bindSceneSpinner()
    }

    fun setPlayIcon(isPlaying: Boolean) {
        playButtonImage?.setImageResource(if (isPlaying) R.drawable.ic_stop else R.drawable.ic_play)
    }

    /**
     * indexOf gives -1 for a missing or null zone, and coerceIn turns that into 0. An empty list
     * makes coerceIn throw, because the range 0..-1 is empty.
     */
    fun setZones(zoneList: List<Zone>, currentZone: Zone?) {
        this.zoneList = zoneList
        zoneIndex = zoneList.indexOf(currentZone).coerceIn(0, zoneList.size - 1)
        // Reset because the new zone's scenes are not loaded yet.
        sceneIndex = 0
        bindZoneSpinner()
    }

    /**
     * Inflates the main layout, binds its views and click handlers, and hides the warp and
     * arrangement views. It also registers a global-layout listener so onGlobalLayout can attach
     * tutorials once the views are laid out.
     */
    override fun inflateLayout(
        inflator: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflator.inflate(R.layout.fragment_design_screen, container, false).apply {
        viewTreeObserver.addOnGlobalLayoutListener(this@GarviRioFragment)
        layersSwitcher = findViewById(R.id.layers_timeline_switcher)
        effectSelectionContainer = findViewById(R.id.effect_selection_fragment_container)
        effectRecycler = findViewById(R.id.effect_selector_recycler_view)
        effectBottomContainer =
            findViewById(R.id.effect_selection_fragment_bottom_container)
        addEffectButton = findViewById(R.id.button_add_effect)
        timelineView = findViewById(R.id.timeline_view)
        timelineCard = findViewById(R.id.display_timeline_view)
        innerContentView = findViewById(R.id.inner_content_view)
        sceneSettingsImage = findViewById(R.id.imageview_scene_settings)
        addGroupButton = findViewById(R.id.button_add_group)
        staticEffectFrame = findViewById(R.id.basic_static_effect_frame)
        groupRecycler = findViewById(R.id.recyclerview_group_list)

        bindTimeViews(this)

        findViewById<ImageView>(R.id.warp_image_view)?.apply {
            visibility = View.GONE
        }

        findViewById<View>(R.id.arrangement_layout)?.apply {
            visibility = View.GONE
        }

        findViewById<ButtonDropDownView>(R.id.touch_mode_button_drop_down_view)?.apply {
            // The touch-mode adapter needs the activity, so without one the drop-down is left
            // without options.
            arcolisActivity?.let {
                touchModeOptions = TouchModeAdapter(it)
                setAdaptor(touchModeOptions!!)
            }
        }

        findViewById<ImageView>(R.id.imageview_scene_settings)?.apply {
            setOnClickListener { onSceneSettingsButtonClick(it) }
        }
        timelineCard?.setOnClickListener { onTimelineClick(it) }
        findViewById<ArcolisButton>(R.id.button_add_effect)?.apply {
            setOnClickListener { onAddEffectClick(it) }
        }
        // Toggling the button locks or unlocks editing.
        findViewById<FloatingIconToggleButton>(R.id.label_toggle_button)?.apply {
            onToggleChangedListener = { applyPanelState(it) }
            onMultiClickListener = { dismissPanel() }
        }
    }

    private fun onSceneSettingsButtonClick(view: View) {
        onSceneSettingsClick()
    }

    private fun onTimelineClick(view: View) {
        presenter.showFixturePanel()
    }

    private fun onAddEffectClick(view: View) {
        presenter.resetView()
    }

    private fun applyPanelState(toggleState: Boolean) {
        setEditingLocked(toggleState)
    }

    private fun dismissPanel() {
        activateEasterEggs()
    }

    /**
     * hideEffectContainer returns true whenever the container view exists, so this pops a context
     * whether or not the container was visible.
     */
    fun closeEffectContainer() {
        if (hideEffectContainer()) {
            arcolisActivity?.popUIContext()
        }
    }

    fun setSnackbarVisible(visible: Boolean) {
        if (visible) {
            if (snackbar == null) {
                // LENGTH_INDEFINITE keeps the snackbar up until its Ignore action or
                // setSnackbarVisible(false). Repeated true calls are ignored while one exists.
                snackbar = Snackbar.make(innerContentView!!, R.string.no_fixtures_selected_effect_settings, Snackbar.LENGTH_INDEFINITE)
                snackbar?.apply {
                    setAction(R.string.Ignore) { onSnackbarIgnoreClick(it) }
                    setActionTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
                    show()
                }
            }
        } else {
            snackbar?.dismiss()
            snackbar = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The presenter is told only after the fragment's own view teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    fun showNoGroupWarning() {
        Toast.makeText(context, R.string.no_group_selected_warning_message, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Shown through the parent fragment manager, unlike the name dialogs, which use the
     * activity's.
     */
    private fun showSceneSettings() {
        presenter.refreshView()
        val dialog = SceneSettingsDialog.newInstance()
        dialog.show(parentFragmentManager, dialog.logTag)
    }

    fun closeCurrentContext() {
        arcolisActivity?.popUIContext()
    }

    /**
     * Shows the second switcher child and hides the effect controls. Only on phones does it push a
     * BACK context, whose toolbar is rebuilt by createContentView and whose createAction hides the
     * fixture panel.
     */
    fun openSceneSelection() {
        layersSwitcher?.displayedChild = 1
        effectBottomContainer?.visibility = View.INVISIBLE
        addEffectButton?.visibility = View.INVISIBLE
        arcolisActivity?.apply {
            if (!resources.getBoolean(R.bool.is_tablet)) {
                addUIContext(
                    navigationType = NavigationStack.NavigationType.BACK,
                    optionalCreateMenuView = { context, parent ->
                        this@GarviRioFragment.createContentView(context, parent)
                    },
                    createAction = { this@GarviRioFragment.presenter.hideFixturePanel() }
                )
            }
        }
    }

    /**
     * A context is pushed only when the container actually became visible, so repeated calls do
     * not stack contexts.
     */
    fun openEffectSelection() {
        if (showEffectContainer()) {
            arcolisActivity?.addUIContext(
                navigationType = NavigationStack.NavigationType.BACK,
                optionalCreateMenuView = { context, parent ->
                    createToolbarContentFromResource(
                        context,
                        parent,
                        R.string.effect_selection_fragment_title,
                        true
                    )
                },
                createAction = { hideEffectContainer() }
            )
        }
    }

    override fun hideAllPopups() {
    }

    /**
     * Returns true only on a change from not visible to visible. A missing or already visible
     * container gives false.
     */
    private fun showEffectContainer(): Boolean {
        var result: Boolean
        effectSelectionContainer?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
                result = true
            } else {
                result = false
            }
        } ?: run {
            result = false
        }
        return result
    }

    /**
     * Returns true whenever the container exists, even if it was already hidden, and false only
     * when it is missing.
     */
    private fun hideEffectContainer(): Boolean {
        var result: Boolean
        effectSelectionContainer?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
            result = true
        } ?: run {
            result = false
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Looks up each id in the given view. A missing id or a view of another type leaves the field
     * unchanged, so binding the toolbar does not clear fields set from the main layout.
     */
    private fun bindTimeViews(view: View) {
        view.findViewById<View>(R.id.short_playback_time_text_view)?.apply {
            (this as? TextView)?.let {
                shortPlaybackTimeView = it
            }
        }

        view.findViewById<View>(R.id.full_playback_time_text_view)?.apply {
            (this as? TextView)?.let {
                fullPlaybackTimeView = it
            }
        }

        view.findViewById<View>(R.id.short_total_time_text_view)?.apply {
            (this as? TextView)?.let {
                shortTotalTimeView = it
            }
        }

        view.findViewById<View>(R.id.full_total_time_text_view)?.apply {
            (this as? TextView)?.let {
                fullTotalTimeView = it
            }
        }

        view.findViewById<View>(R.id.rewind_button_zone)?.apply {
            rewindButtonZone = this
        }

        view.findViewById<View>(R.id.rewind_button_image_view)?.apply {
            (this as? ImageView)?.let {
                rewindButtonImage = it
            }
        }

        view.findViewById<View>(R.id.play_button_zone)?.apply {
            playButtonZone = this
        }

        view.findViewById<View>(R.id.play_button_image_view)?.apply {
            (this as? ImageView)?.let {
                playButtonImage = it
            }
        }

        // Listeners go on the fields rather than on what was just found. If the given view lacks a
        // zone, the previously bound zone gets its listener set again.
        rewindButtonZone?.apply {
            setOnClickListener { onRewindClick(it) }
        }

        playButtonZone?.apply {
            setOnClickListener { onPlayZoneClick(it) }
        }
    }

    private fun onRewindClick(view: View) {
        presenter.stopPlayback()
    }

    /**
     * Both total-time labels are set together, from the caller's strings.
     */
    fun updateTotalTime(shortTotalTimeString: String, fullTotalTimeString: String) {
        shortTotalTimeView?.text = shortTotalTimeString
        fullTotalTimeView?.text = fullTotalTimeString
    }

    private fun onSnackbarIgnoreClick(view: View) {
        setSnackbarVisible(false)
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onGlobalLayout() {
        // Removed first, so the tutorial setup runs once after the first layout pass and not on
        // every later one.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

        // Each view that exists is attached to its tutorial event. A field that is still null is
        // skipped without retrying later.
        settingsCard?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.DESIGN_SCREEN_SCENE_SELECTION
            )
        }
        fixtureMapCenter?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.DESIGN_SCREEN_FIXTURE_MAP
            )
        }
        wizardCard?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.DESIGN_SCREEN_SCENE_WIZARD
            )
        }
        timelineSelector?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.DESIGN_SCREEN_TIMELINE
            )
        }
        addGroupButton?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.DESIGN_SCREEN_FIXTURE_GROUPS
            )
        }
        staticEffectFrame?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.DESIGN_SCREEN_EFFECTS
            )
        }
    }

    /**
     * Names the next group after the list size. Example: 3 groups give createGroup(4).
     */
    private fun onAddGroupClick(groupList: ArrayList<FixtureGroup>, view: View) {
        presenter.createGroup(groupList.size + 1)
    }

    /**
     * A new adapter is created on each bind, and the stored zoneIndex is selected.
     */
    private fun bindZoneSpinner() {
        zoneList?.let {
            zoneSpinner?.apply {
                adapter = ZoneSpinnerAdapter(context, it)
                setSelection(zoneIndex)
            }
        }
    }

    /**
     * A fresh adapter is built from a copy of the list. Example: sceneIndex 5 with 3 scenes calls
     * no setSelection, and the spinner keeps its default row.
     */
    private fun bindSceneSpinner() {
        sceneList?.let {
            sceneSpinner.apply {
                adapter = SceneSpinnerAdapter(context, it.toTypedArray())

                val lastIndex = sceneList!!.lastIndex

                when (sceneIndex) {
                    in 0..lastIndex -> {
                        setSelection(sceneIndex)
                    }
                }
            }
        }
    }

    private fun refreshSceneSpinner() {
        bindSceneSpinner()
    }
}

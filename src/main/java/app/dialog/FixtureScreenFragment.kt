/*
 * Hosts the fixture editing screen: it inflates the screen layout, wires its add-fixture buttons
 * and toggles to a FixturePresenter, and shows the state the presenter pushes back, such as the
 * title, touch mode, settings panels and zone list. Clicks call presenter methods, and the
 * presenter calls public methods here such as setZones, selectZone or setTitle to update the
 * views. View references are cached in inflateLayout and read later, so those methods do nothing
 * to views that are not there yet. The add-fixture and profile dialogs return their results
 * through fragment result keys, which are handed to consumer callbacks. A one-shot global layout
 * listener attaches tutorial helpers once the views are laid out.
 */
package app.dialog

import evsalio.EffectEditorState
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.ResourceDims
import app.fixture.CreateFixtureDialogFragment
import app.project.Zone
import navigation.Screen
import tracking.TrackingEvent
import app.tracking.TutorialHelper
import app.ui.adapter.EditorFragment
import app.ui.adapter.TouchModeAdapter
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.NavigationStack
import com.gartaro.arcolis.ui.fixtures.fixturescreen.fixtureprofile.FixtureProfileDialogFragment
import com.gartaro.arcolis.widget.ButtonDropDownView
import com.gartaro.arcolis.widget.FloatingIconToggleButton
import com.gartaro.arcolis.widget.ListDropDownView
import com.gartaro.arcolis.widget.SwipeableFrame
import fixture.TouchMode
import lighting.ssl.SslLibrary

/**
 * The fragment is its own global layout listener: inflateLayout registers it and onGlobalLayout
 * removes it on the first callback.
 */
class FixtureScreenFragment : EditorFragment<FixtureScreenFragment, FixturePresenter>(),
    ViewTreeObserver.OnGlobalLayoutListener {
    private val screenName = "FixtureScreenFragment"
    /**
     * Kept so that setTitleView can apply a title that was set before the toolbar title view
     * existed.
     */
    private var title: String? = null

    private var titleView: TextView? = null
    private var settingsButtonView: View? = null
    private var settingsFullContainer: View? = null
    private var settingsBottomContainer: View? = null

    // Shown only while the touch mode is WARP.
    private var bottomBarMask: View? = null
    private var addMatrixView: View? = null

    private var zoneSelectorFrame: View? = null

    private var itemsRecyclerView: RecyclerView? = null
    /**
     * One adapter instance backs both the zone drop-down and the items recycler, so notifying it
     * refreshes both.
     */
    private var zoneAdapter: ZoneListAdapter? = null
    /**
     * Held so that the next setZones call can remove it from the frame before adding a new one.
     */
    private var swipeCallback: SwipeableFrame.SwipeCallback? = null

    override fun createContentView(context: Context, parent: ViewGroup): View {
        val view = super.getDefaultToolbarContent(context, parent, null, true)
        // The !! throws if the default toolbar content has no title_text_view.
        val titleView = view.findViewById<TextView>(R.id.title_text_view)!!
        setTitleView(titleView)
        return view
    }

    override fun hideAllPopups() {
    }

    override fun onScreenChanged(screen: Screen) {
        presenter.onScreenChanged(screen)
    }

    override fun createPresenter() = FixturePresenter(this)

    /**
     * The click listener is set here because settingsButtonView is only cached by inflateLayout,
     * which has run by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        settingsButtonView?.setOnClickListener { presenter.resetView() }
    }

    override fun getLogTag(): String {
        return screenName
    }

    /**
     * Every lookup is null-safe, so a layout variant that lacks a view just skips that wiring and
     * its later updates.
     */
    override fun inflateLayout(inflator: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflator.inflate(R.layout.fragment_fixture_screen, group, false)
        settingsButtonView = view.findViewById(R.id.fixture_settings_button_view)
        settingsFullContainer =
            view.findViewById(R.id.fixture_settings_fragment_full_container)
        settingsBottomContainer = view.findViewById(R.id.fixture_settings_fragment_bottom_container)
        bottomBarMask = view.findViewById(R.id.bottom_bar_mask)
        addMatrixView = view.findViewById(R.id.add_matrix_view)
        zoneSelectorFrame = view.findViewById(R.id.zone_selector_frame)

        view.viewTreeObserver.addOnGlobalLayoutListener(this)

        // touchModeOptions is only replaced when both the drop-down and the activity exist;
        // otherwise it keeps its previous value.
        val modeButton: ButtonDropDownView? = view.findViewById(R.id.touch_mode_button_drop_down_view)
        if (modeButton != null) {
            val activity = arcolisActivity
            if (activity != null) {
                touchModeOptions = TouchModeAdapter(activity, true)
                modeButton.setAdaptor(touchModeOptions!!)
            }
        }
        itemsRecyclerView = view.findViewById(R.id.recyclerViewListItems)
        view.findViewById<View>(R.id.add_mono_fixture_view)?.setOnClickListener {
            presenter.createSingleMonoFixture()
        }
        view.findViewById<View>(R.id.add_colour_fixture_view)?.setOnClickListener {
            presenter.createSingleColourFixture()
        }
        view.findViewById<View>(R.id.add_matrix_view)?.setOnClickListener { presenter.createMatrixFixture() }
        view.findViewById<View>(R.id.add_strip_view)?.setOnClickListener { presenter.createStripFixture() }
        view.findViewById<View>(R.id.add_custom_fixture_view)?.setOnClickListener { presenter.createSingleCustomFixture() }
        // Toggle states are forwarded as booleans to setEditingLocked and setOptionEnabled.
        view.findViewById<FloatingIconToggleButton>(R.id.label_toggle_button)?.onToggleChangedListener = { setEditingLocked(it) }
        view.findViewById<FloatingIconToggleButton>(R.id.snap_toggle_button)?.onToggleChangedListener = { setOptionEnabled(it) }
        return view
    }

    /**
     * Shows the full settings container and pushes a BACK navigation context with a
     * settings-titled toolbar; the action given as createAction makes the container invisible
     * again.
     */
    fun showFixtureSettings() {
        settingsFullContainer?.let { container ->
            container.visibility = View.VISIBLE
            arcolisActivity?.addUIContext(
                navigationType = NavigationStack.NavigationType.BACK,
                optionalCreateMenuView = { context, parent ->
                    createToolbarContentFromResource(
                        context,
                        parent,
                        R.string.screen_title_fixture_settings,
                        true
                    )
                },
                createAction = { container.visibility = View.INVISIBLE }
            )
        }
    }

    /**
     * The result listener is registered before the dialog is shown so that its result is not
     * missed; a later call replaces the listener for the same key, and a bundle without details is
     * ignored.
     */
    fun openAddFixture(addFixtureOption: EffectEditorState.AddFixtureOption, initialFixtureDetailsConsumer: FixtureDetailsConsumer, sslLibrary: SslLibrary? = null) {
        val dialog: CreateFixtureDialogFragment = CreateFixtureDialogFragment.newInstance(addFixtureOption, sslLibrary)
        childFragmentManager.setFragmentResultListener("getInitialFixtureDetails", this) { _, bundle ->
            val initialFixtureDetails: FixtureDetails? = bundle.getParcelable<FixtureDetails>("initialFixtureDetails")
            initialFixtureDetails?.let {
                initialFixtureDetailsConsumer.onDetailsReady(it)
            }

        }
        dialog.show(childFragmentManager, dialog.getLogTag())
    }

    /**
     * Works like openAddFixture under the "getProfile" key; the consumer is only called when the
     * bundle carries a non-null SslLibrary.
     */
    fun openProfile(profileConsumer: ProfileConsumer) {
        val dialog: FixtureProfileDialogFragment = FixtureProfileDialogFragment.create()
        childFragmentManager.setFragmentResultListener("getProfile", this) { _, bundle ->
            val sslLibrary: SslLibrary? = bundle.getParcelable<SslLibrary?>("sslLibrary")
            sslLibrary?.let {
                profileConsumer.onProfileSelected(sslLibrary)
            }

        }
        dialog.show(childFragmentManager, dialog.getTagName())
    }

    fun setTitle(title: String) {
        this.title = title
        titleView?.let { it.text = title }
    }

    /**
     * Only falls back to the bottom container when there is no settings button: with the button
     * present, visible=false dims and disables the button and leaves the bottom container as it
     * is.
     */
    fun setSettingsVisible(visible: Boolean) {
        if (!applySettingsEnabled(visible)) {
            setSettingsBottomVisible(visible)
        }
    }

    /**
     * Pops the UI context pushed by showFixtureSettings, but only when the full container was
     * found in the layout.
     */
    fun hideFixtureSettings() {
        settingsFullContainer?.let { _ ->
            arcolisActivity?.popUIContext()
        }
    }

    /**
     * Needed to set tutorial callbacks after tutorial items are visible
     */
    override fun onGlobalLayout() {
        // Removing the listener first means the tutorial helpers below are attached only once, not
        // on every layout pass.
        view?.let { v ->
            val vto = v.viewTreeObserver
            if (vto != null) {
                vto.removeOnGlobalLayoutListener(this)
            }
        }

        val presenter = presenter
        // tutorials
        selectAllView?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.FIXTURE_SCREEN_FIXTURE_SELECTION
            )
        }

        alignHorizontallyView?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.FIXTURE_SCREEN_FIXTURE_ALIGNMENT
            )
        }

        // The zone selector frame serves as the anchor for two tutorial events.
        zoneSelectorFrame?.let { zoneSelectorFrame ->
            TutorialHelper.attach(
                zoneSelectorFrame,
                presenter,
                TrackingEvent.FIXTURE_SCREEN_ZONE_TABS
            )

            TutorialHelper.attach(
                zoneSelectorFrame,
                presenter,
                TrackingEvent.FIXTURE_SCREEN_FIXTURE_MAP
            )
        }

        addMatrixView?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.FIXTURE_SCREEN_ADD_FIXTURE
            )
        }

        arcolisActivity?.getToolBarNavigationView()?.let {
            TutorialHelper.attach(
                it,
                presenter,
                TrackingEvent.MAIN_MENU
            )
        }

    }

    /**
     * WARP hides the settings button and shows the bottom bar mask; any other mode does the
     * reverse.
     */
    override fun updateTouchMode(touchMode: TouchMode) {
        super.updateTouchMode(touchMode)
        val isWarp = touchMode == TouchMode.WARP
        settingsButtonView?.visibility = if (isWarp) View.GONE else View.VISIBLE
        bottomBarMask?.visibility = if (isWarp) View.VISIBLE else View.GONE
    }

    /**
     * Builds a new adapter on each call. The swipeable items frame is only looked up when the
     * is_tablet resource is true, so on other devices no swipe callback is attached.
     */
    fun setZones(zones: List<Zone>, currentZone: Zone) {
        val rootView = view
        val isTablet = requireContext().resources.getBoolean(R.bool.is_tablet)
        val itemsFrame: SwipeableFrame? = if (isTablet) rootView?.findViewById(R.id.linearLayoutItemFrame) else null
        // The callbacks route zone selection by index, refresh, deletion and fixture selection by
        // item id to the presenter.
        val zoneAdapter = ZoneListAdapter(
            zones, { index ->
                presenter.selectZone(index)
            }, { presenter.refreshPresenter() }, { itemId ->
                presenter.deleteZone(itemId)
            }, { itemId -> presenter.selectFixtureAt(itemId) }, itemsFrame
        )

        this.zoneAdapter = zoneAdapter
        view?.findViewById<ListDropDownView>(R.id.zone_selector_list_drop_down_view)?.setAdaptor(zoneAdapter)
        // Removing the previous callback keeps repeated setZones calls from stacking listeners on
        // the frame.
        swipeCallback?.let { itemsFrame?.listenerList?.remove(it) }
        swipeCallback = object : SwipeableFrame.SwipeCallback {
            override fun onSwipeProgress(offset: Float) {
                // The swipe offset is used directly as the alpha of the add-item label.
                view?.findViewById<TextView>(R.id.textViewAddItem)?.alpha = offset
            }

            override fun onSwipeStateChanged(swiped: Boolean) { }
        }.also { itemsFrame?.listenerList?.add(it) }
        itemsRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = zoneAdapter
        }
        // Marks currentZone as selected in the adapter that was just created.
        applyZoneColor(currentZone)

        view?.findViewById<LinearLayout>(R.id.linearLayoutAddItem)?.setOnClickListener {
            presenter.assignZone()
        }
    }

    fun notifyZoneListChanged() {
        zoneAdapter?.notifyDataSetChanged()
    }

    /**
     * The lambda captures this zone, so the new name is applied to it even if the selection
     * changes while the dialog is open.
     */
    fun showEditZoneNameDialog(zone: Zone) {
        val dialog = EditItemNameDialogFragment.newInstance(
            previousName = zone.name,
            dialogTitle = R.string.fixture_screen_edit_zone_name_dialog_title,
            dialogMessage = R.string.fixture_screen_edit_zone_name_dialog_subtitle,
            // The dialog keeps the callback in its arguments as a Serializable.
            onEditFunction = @JvmSerializableLambda { name -> presenter.renameZone(zone, name) }
        )
        // The dialog is only shown when the activity and its fragment manager are available.
        arcolisActivity?.supportFragmentManager?.let { manager ->
            dialog.setTargetFragment(this, 35)
            dialog.show(manager, dialog.tag)
        }
    }

    /**
     * Highlights the zone at this index and scrolls the items list so it is visible.
     */
    fun selectZone(oldZoneIndex: Int) {
        zoneAdapter?.setSelected(oldZoneIndex)
        itemsRecyclerView?.scrollToPosition(oldZoneIndex)
    }

    /**
     * Zones are matched by id, not by instance: with adapter zone ids [4, 7, 9] and zone.id 7,
     * index 1 is selected. With no match, the selection stays unchanged.
     */
    override fun applyZoneColor(zone: Zone) {
        super.applyZoneColor(zone)
        zoneAdapter?.also {
            for (i in it.zones.indices) {
                if (it.zones[i].id == zone.id) {
                    it.setSelected(i)
                    notifyZoneListChanged()
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the container's layout space, unlike GONE.
     */
    private fun setSettingsBottomVisible(visible: Boolean) {
        settingsBottomContainer?.let { container ->
            container.visibility =
                if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Returns true when the settings button exists and was updated, false when it is missing; the
     * disabled alpha comes from the control_disabled_alpha dimension.
     */
    private fun applySettingsEnabled(enabled: Boolean): Boolean {
        return settingsButtonView?.let { view ->
            view.alpha =
                if (enabled) 1f else ResourceDims.getFloat(resources, R.dimen.control_disabled_alpha)
            view.isEnabled = enabled
            true
        } ?: false
    }

    /**
     * Applies the stored title, which may still be null, before caching the view for later
     * setTitle calls.
     */
    private fun setTitleView(view: TextView) {
        view.text = title
        titleView = view
    }

    companion object {
        fun create(): FixtureScreenFragment {
            return FixtureScreenFragment()
        }
    }
}

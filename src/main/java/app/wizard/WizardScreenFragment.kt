/*
 * Runs the scene wizard screen: the user picks a zone, marks pre-programmed and starred effects
 * for it, and then generates scenes for all zones at once. Per-zone selection lists live in two
 * maps keyed by zone, and the current zone's lists are handed by reference to the two effect
 * adapters, which change them on each tap. The presenter calls setZones before setEffectLists,
 * since the adapters are built from the selected zone's entries. A tap on the generate button
 * turns every zone's picks into effects, clears all picks and passes the effects to the presenter.
 */
package app.wizard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisActivity
import com.gartaro.arcolis.ui.BaseFragment
import com.gartaro.arcolis.widget.ArcolisButton
import app.project.Zone
import effect.BaseEffect
import navigation.Screen
import navigation.SceneIdArgs

class WizardScreenFragment : BaseFragment<WizardScreenFragment, WizardScreenPresenter>() {

    private var zonesRecyclerView: RecyclerView? = null
    private var preProgrammedRecyclerView: RecyclerView? = null
    private var starredRecyclerView: RecyclerView? = null

    private var selectedZone: Zone? = null

    private var preProgrammedAdapter: EffectListAdapter? = null
    private var starredAdapter: EffectListAdapter? = null
    private var zoneAdapter: ZoneAdapter? = null

    private var compactGenerateButton: ArcolisButton? = null
    private var fullGenerateButton: ArcolisButton? = null
    private var titleTextView: TextView? = null

    private var isTablet = false

    override fun getLogTag(): String = "WizardScreenViewFragment"

    /**
     * Stays -1 unless arguments are present in onCreate.
     */
    private var projectId: Long = -1

    /**
     * Per-zone count of picked effects shown by the zone list; updateCounts recomputes only the
     * selected zone's entry.
     */
    private val zoneEffectCounts = LinkedHashMap<Zone, Int>()
    /**
     * Zone-and-effect pairs in the order they were picked; the last one is the one previewed.
     */
    private val selectedEffects = ArrayList<Pair<Zone, BaseEffect>>()
    /**
     * Per zone, the positions picked in the pre-programmed list; while a zone is selected, its
     * value is the same list object that the adapter edits.
     */
    private val preProgrammedZoneEffects = LinkedHashMap<Zone, ArrayList<Int>>()
    private val starredZoneEffects = LinkedHashMap<Zone, ArrayList<Int>>()

    override fun createContentView(context: Context, parent: ViewGroup): View {
        val toolbarView = LayoutInflater.from(context)
            .inflate(R.layout.toolbar_default, parent, false)
        titleTextView = toolbarView.findViewById(R.id.title_text_view)
        return toolbarView
    }

    override fun onScreenChanged(screen: Screen) {
        presenter.onScreenChanged(screen)
    }

    override fun createPresenter(): WizardScreenPresenter {
        return WizardScreenPresenter(this, this.activity as AArcolisActivity)
    }

    /**
     * On success the message fills in the count with matching plural words and the screen is
     * closed; on failure the error's message, if there is one, goes on a new line after the
     * generic text.
     */
    fun showGenerateResult(success: Boolean, scenesCreated: Int, error: Throwable? = null) {
        val message = if (success) {
            getString(
                R.string.wizard_screen_generate_scenes_successful,
                scenesCreated,
                resources.getQuantityString(R.plurals.plural_scenes, scenesCreated),
                resources.getQuantityString(R.plurals.plural_have, scenesCreated)
            )
        } else {
            getString(R.string.wizard_screen_generate_scenes_error) +
                (if (error != null) "\n" + error.message else "")
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        if (success) {
            arcolisActivity?.popUIContext()
        }
    }

    override fun hideAllPopups() {
        // Currently there are no popups on wizard screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            projectId = SceneIdArgs.fromBundle(it)
        }

        isTablet = resources.getBoolean(R.bool.is_tablet)
    }

    private fun createGridLayoutManager(): GridLayoutManager {
        val columns = resources.getInteger(R.integer.wizard_effect_span_count)
        return GridLayoutManager(context, columns)
    }

    /**
     * Sums picks over all zones for the generate buttons, but refreshes only the selected zone's
     * count, because taps change only that zone. Example: two picks in one zone's pre-programmed
     * list and one in another zone's starred list give 3.
     */
    private fun updateCounts() {
        var totalCount = 0
        for (indexes in preProgrammedZoneEffects.values) {
            totalCount += indexes.size
        }

        for (indexes in starredZoneEffects.values) {
            totalCount += indexes.size
        }
        if (selectedZone != null) {
            zoneEffectCounts[selectedZone!!] =
                (preProgrammedZoneEffects[selectedZone!!]?.size ?: 0) + (starredZoneEffects[selectedZone!!]?.size
                    ?: 0)
            zoneAdapter?.notifyDataSetChanged()
        }
        updateGenerateButtons(totalCount)
    }

    private fun updateGenerateButtons(totalCount: Int) {
        // At zero the buttons are only dimmed; they stay clickable.
        val buttonAlpha: Float = if (totalCount > 0) 1f else 0.3f


        compactGenerateButton?.apply {
            alpha = buttonAlpha
        }

        fullGenerateButton?.apply {
            text = if (totalCount > 0) {
                getString(
                    R.string.wizard_screen_generate_scenes,
                    totalCount,
                    resources.getQuantityString(R.plurals.plural_scenes, totalCount)
                )
            } else {
                getString(R.string.Generate)
            }
            alpha = buttonAlpha
        }
    }

    private fun distributeEffects(
        allPreProgrammedEffects: List<BaseEffect>,
        allStarredEffects: List<BaseEffect>,
    ) {
        // Resets the button text here, because this path never calls updateCounts after the lists
        // are emptied.
        updateGenerateButtons(0)
        selectedEffects.clear()
        val zoneEffectsMap = LinkedHashMap<Zone, ArrayList<BaseEffect>>()

        // Turns stored positions into effects by indexing the full lists, then empties each pick
        // list in place, so the adapters, which hold these same lists, show nothing selected.
        for (zone in preProgrammedZoneEffects.keys) {
            zoneEffectsMap[zone] = ArrayList()
            preProgrammedZoneEffects[zone]?.forEach {
                zoneEffectsMap[zone]?.add(allPreProgrammedEffects[it])
            }
            preProgrammedZoneEffects[zone]?.clear()
        }

        for (zone in starredZoneEffects.keys) {
            // Keep the effects already collected from the pre-programmed list
            if (zoneEffectsMap[zone]?.isEmpty() != false) {
                zoneEffectsMap[zone] = ArrayList()
            }
            starredZoneEffects[zone]?.forEach {
                zoneEffectsMap[zone]?.add(allStarredEffects[it])
            }
            starredZoneEffects[zone]?.clear()
        }

        // Handing over the now empty lists again makes both adapters rebind.
        zoneAdapter?.resetEffectCounts()
        preProgrammedAdapter?.setSelectedIndexes(preProgrammedZoneEffects[selectedZone]!!)
        starredAdapter?.setSelectedIndexes(starredZoneEffects[selectedZone]!!)

        presenter.generateScenes(zoneEffectsMap)
    }

    private fun refreshAdapters() {
        preProgrammedAdapter?.setSelectedIndexes(preProgrammedZoneEffects[selectedZone]!!)
        starredAdapter?.setSelectedIndexes(starredZoneEffects[selectedZone]!!)
    }

    /**
     * selectedEffects.remove drops the first pair equal to the given one. After either change, the
     * most recent remaining pick, or null when none are left, is sent for preview. Nothing happens
     * when no zone is selected.
     */
    private fun toggleEffect(isAdding: Boolean, effect: BaseEffect) {
        if (selectedZone != null) {
            if (isAdding) {
                selectedEffects.add(Pair(selectedZone!!, effect))
            } else {
                selectedEffects.remove(Pair(selectedZone!!, effect))
            }
            val effectPair =
                if (selectedEffects.isNotEmpty()) selectedEffects[selectedEffects.size - 1] else null
            presenter.setSelectedEffect(effectPair)
        }
    }

    fun setEffectLists(
        preProgrammedEffects: List<BaseEffect>,
        starredEffects: List<BaseEffect>,
    ) {
        // Both adapters report taps the same way: the add or remove callback updates the preview,
        // and the selection callback that follows refreshes the counts.
        preProgrammedAdapter = EffectListAdapter(
            preProgrammedEffects,
            preProgrammedZoneEffects[selectedZone]!!,
            onEffectSelectedFunction = {
                updateCounts()
            }, addOrRemovePlayingEffect = { isAdding, effect ->
                toggleEffect(isAdding, effect)
            })

        preProgrammedRecyclerView?.apply {
            layoutManager = createGridLayoutManager()
            adapter = preProgrammedAdapter
            isNestedScrollingEnabled = false
        }

        starredAdapter = EffectListAdapter(
            starredEffects,
            starredZoneEffects[selectedZone]!!,
            onEffectSelectedFunction = {
                updateCounts()
            }, addOrRemovePlayingEffect = { isAdding, effect ->
                toggleEffect(isAdding, effect)
            })

        starredRecyclerView?.apply {
            layoutManager = createGridLayoutManager()
            adapter = starredAdapter
            isNestedScrollingEnabled = false
        }

        (compactGenerateButton ?: fullGenerateButton)?.apply {
            // The listener goes on the compact button when the layout has one, otherwise on the
            // full button. It keeps the two effect lists given here for generation.
            setOnClickListener {
                distributeEffects(preProgrammedEffects, starredEffects)
            }
            updateGenerateButtons(0)
        }
    }

    /**
     * Gives each listed zone fresh empty lists and a zero count, so calling this again drops
     * earlier picks for those zones.
     */
    fun setZones(zoneList: List<Zone>, selectedZoneIndex: Int) {
        for (zone in zoneList) {
            preProgrammedZoneEffects[zone] = ArrayList()
            starredZoneEffects[zone] = ArrayList()
            zoneEffectCounts[zone] = 0
        }

        zoneAdapter = ZoneAdapter(
            zoneEffectCounts
        ) { position ->
            selectedZone = zoneList[position]
            // Switching zones hands the adapters that zone's own lists, so picks are kept
            // separately for each zone.
            refreshAdapters()
        }
        selectedZone = zoneList[selectedZoneIndex]
        zoneAdapter?.setSelectedPosition(
            selectedZoneIndex
        )
        zonesRecyclerView?.apply {
            // Tablets list zones in one vertical column; other devices use the same grid column
            // count as the effect lists.
            layoutManager = if (isTablet) {
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            } else {
                createGridLayoutManager()
            }
            adapter = zoneAdapter
            isNestedScrollingEnabled = true
        }
    }

    override fun onCreateView(
        inflator: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflator.inflate(R.layout.fragment_wizard_screen, container, false)

        zonesRecyclerView = view.findViewById(R.id.recyclerview_zones)
        preProgrammedRecyclerView = view.findViewById(R.id.recyclerview_preprogrammed_effects)
        starredRecyclerView = view.findViewById(R.id.recyclerview_starred_effects)

        compactGenerateButton = view.findViewById(R.id.generate_scenes_compact_button)
        fullGenerateButton = view.findViewById(R.id.generate_scenes_full_button)

        // The title is set only if createContentView has already stored the toolbar title view.
        titleTextView?.apply {
            text = getString(R.string.wizard_screen_toolbar_title)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Leaving the view stops any effect preview.
        presenter.onStop()
    }

    companion object {
        fun newInstance(projectId: Long) =
            WizardScreenFragment().apply {
                arguments = Bundle().apply {
                    putLong("project_id", projectId)
                }
            }
    }

}

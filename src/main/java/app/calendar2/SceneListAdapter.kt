/*
 * Shows one zone's scenes in a RecyclerView and tracks which scene is playing through a map keyed
 * by zone that is passed in from outside. Bound holders are indexed by scene, so updates repaint
 * only rows that are on screen. The adapter never changes a scene's enabled flag itself: it asks
 * onScenesChanged to do that, and the caller then passes the changed scenes to refreshScenes,
 * which updates rows and the enabled count. Drag reordering through SwipeListener swaps entries of
 * zone.scenes in place.
 */
package app.calendar2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.project.Zone
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.BorderedImageButton
import schedule.Schedule
import swipe.SwipeListener
import java.util.Collections

class SceneListAdapter(
    val context: Context,
    val zone: Zone,
    private val zonePlayingSceneMap: HashMap<Zone, Schedule>
) : RecyclerView.Adapter<SceneListAdapter.SceneViewHolder>(), SwipeListener {
    /**
     * Entries are added in bind and dropped only when the same holder is rebound to another scene.
     * Scenes with no entry have no visible row, so their updates are skipped.
     */
    private val holdersByScene = HashMap<Schedule, SceneViewHolder>()
    /**
     * Number of enabled scenes in zone.scenes. It is recomputed by recountSelected and lowered by
     * removeScene.
     */
    private var selectedCount: Int = 0

    /**
     * Called only for user clicks: with false for the scene that stops playing and true for the
     * one that starts.
     */
    var onSceneSelected: ((Schedule, Boolean) -> Unit)? = null
    /**
     * Receives the scenes and the enabled state they should take; the listener applies it.
     */
    var onScenesChanged: ((List<Schedule>, Boolean) -> Unit)? = null

    /**
     * Function that takes a selection count argument and a total count argument.
     */
    var onCountChanged: ((Int, Int) -> Unit)? = null
    /**
     * Gets the zone, the holder's scene and the menu icon, which can serve as an anchor view.
     */
    var menuClickListener: ((Zone, Schedule, ImageView) -> Unit)? = null


    init {
        // Makes the first onCountChanged report the real enabled count.
        recountSelected()
    }

    private fun recountSelected() {
        selectedCount = zone.scenes.count { scene -> scene.enabled }
    }

    /**
     * Read from the shared map on every access, so a scene set through the map elsewhere counts as
     * playing here too.
     */
    private val playingScene: Schedule?
        get() = zonePlayingSceneMap[zone]

    /**
     * Only scenes with a bound holder are refreshed.
     */
    fun refreshScenes(sceneList: List<Schedule>) {
        sceneList.forEach { scene -> holdersByScene[scene]?.updateViews() }
        // Recounts whenever scenes were passed in, visible or not.
        if (sceneList.isNotEmpty()) {
            recountSelected()
            notifyCountChanged()
        }
    }

    fun notifyCountChanged() {
        // Reports the enabled count and the total, e.g. 2 enabled out of 5 scenes gives (2, 5).
        onCountChanged?.invoke(selectedCount, itemCount)
    }

    /**
     * The scene is not removed from zone.scenes here; only the count is adjusted. For example, 3
     * enabled scenes minus one enabled scene gives 2, while removing a disabled scene leaves 3.
     */
    fun removeScene(scene: Schedule) {
        if (scene.enabled)
            selectedCount--
        notifyDataSetChanged()
        notifyCountChanged()
    }

    fun updateAllScenes(newState: Boolean) {
        // Passes on only the scenes whose state would change. This does not set enabled itself;
        // the listener does.
        notifyScenesChanged(zone.scenes.filter { scene -> scene.enabled != newState }, newState)
        // selectedCount is not recounted here, so the count reported next changes only after
        // recountSelected runs, for instance through refreshScenes.
        notifyDataSetChanged()
        notifyCountChanged()
    }

    fun clearPlayingScene() {
        // Does nothing when nothing is playing. fromUser stays false, so onSceneSelected is not
        // called.
        playingScene?.let {
            setPlayingScene(it, false, false)
        }
    }

    /**
     * (De)selects a scene for zone playback, deselecting the current selection first.
     */
    fun setPlayingScene(scene: Schedule, state: Boolean, fromUser: Boolean = false) {
        playingScene.let {
            // The current scene is cleared when turning off, whichever scene is passed, or when a
            // different scene is selected. Example: A playing, setPlayingScene(B, false) clears A;
            // setPlayingScene(A, true) leaves A in place.
            if (!state || state && scene != it) {
                it?.let {
                    // The map entry is removed before the repaint, so the holder's check against
                    // playingScene sees the new state.
                    zonePlayingSceneMap.remove(zone)
                    holdersByScene[it]?.updateSelectionColors()
                    if (fromUser) {
                        onSceneSelected?.invoke(it, false)
                    }
                }
            }
        }
        if (state) {
            // As above, the map is updated before the row repaints.
            zonePlayingSceneMap[zone] = scene
            holdersByScene[scene]?.updateSelectionColors()
            if (fromUser)
                onSceneSelected?.invoke(scene, true)
        }
    }

    fun notifyScenesChanged(sceneList: List<Schedule>, selected: Boolean) {
        onScenesChanged?.invoke(sceneList, selected)
    }

    override fun onItemMoved(from: Int, to: Int) {
        // Move the scene one step at a time to its new position
        if (from < to) {
            for (i in from until to) {
                Collections.swap(zone.scenes, i, i + 1)
            }
        } else {
            val l = to+1
            if (l <= from) {
                // Example: from 3 to 1 gives l = 2 and swaps (3,2) then (2,1).
                for (i in from downTo l) {
                    Collections.swap(zone.scenes, i, i - 1)
                }
            }
        }
        notifyItemMoved(from, to)
        // Both end positions are rebound as well as animated by the move.
        notifyItemChanged(from)
        notifyItemChanged(to)
    }

    override fun onItemSwiped(position: Int) {
    }

    fun onItemMoveStarted(from: Int, to: Int) {
    }

    override fun getItemCount(): Int {
        return zone.scenes.size
    }

    override fun onBindViewHolder(viewHolder: SceneViewHolder, position: Int) {
        viewHolder.bind(position, zone.scenes[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_scene, parent, false)
        return SceneViewHolder(view)
    }

    /**
     * Caches one row's views and keeps the scene last bound to it, which the click handlers act
     * on.
     */
    inner class SceneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var scene: Schedule? = null
        private val card: CardView
        private val menuIcon: ImageView
        private val menuIconFrame: View
        private val nameText: TextView
        private val durationText: TextView
        private val loopImage: ImageView
        private val loopCountText: TextView
        private val calendarTriggerImage: ImageView
        private val jumpImage: ImageView
        private val portTriggerImage: ImageView
        private val writeButton: BorderedImageButton
        private val writeButtonFrame: View

        init {
            // Each lookup uses !!, so a layout missing any of these ids throws here.
            card = view.findViewById(R.id.scene_card)!!
            nameText = view.findViewById(R.id.name_text_view)!!
            durationText = view.findViewById(R.id.duration_text_view)!!
            loopImage = view.findViewById(R.id.loop_image_view)!!
            loopCountText = view.findViewById(R.id.loop_count_text_view)!!
            portTriggerImage = view.findViewById(R.id.port_trigger_image_view)!!
            calendarTriggerImage = view.findViewById(R.id.calendar_trigger_image_view)!!
            jumpImage = view.findViewById(R.id.jump_image_view)!!
            writeButtonFrame = view.findViewById(R.id.write_to_device_button_frame)!!
            writeButton = view.findViewById(R.id.write_to_device_bordered_button)!!
            menuIconFrame = view.findViewById(R.id.menu_icon_frame)!!
            menuIcon = view.findViewById(R.id.menu_icon)!!
            card.setOnClickListener { togglePlaying() }
            writeButtonFrame.setOnClickListener { toggleWriteState() }
            menuIconFrame.setOnClickListener { showSceneMenu() }
        }

        private fun showSceneMenu() {
            menuClickListener?.invoke(zone, scene!!, menuIcon)
        }

        private fun togglePlaying() {
            // Stops the scene if it is the one playing, otherwise makes it the playing scene, and
            // reports the change as a user action.
            scene!!.let { setPlayingScene(it, it != playingScene, true) }
        }

        private fun toggleWriteState() {
            // INACTIVE asks for the scene to be enabled; PARTIALLY_ACTIVE and ACTIVE both ask for
            // it to be disabled. The button's state is left alone here and is set again by
            // updateWriteButtonState.
            when (writeButton.state) {
                BorderedImageButton.State.INACTIVE -> notifyScenesChanged(listOf(scene!!), true)
                BorderedImageButton.State.PARTIALLY_ACTIVE -> notifyScenesChanged(listOf(scene!!), false)
                BorderedImageButton.State.ACTIVE -> notifyScenesChanged(listOf(scene!!), false)
            }
        }

        fun bind(position: Int, scene: Schedule) {
            // Forget the previously bound scene
            this.scene?.let {
                // The identity check keeps an entry that another holder has taken over for this
                // scene since.
                if (holdersByScene[it] === this)
                    holdersByScene.remove(it)
            }
            // Store the newly bound scene
            this.scene = scene
            holdersByScene[scene] = this
            updateViews()
        }

        fun updateViews() {
            scene?.let { scene ->
                nameText.text = scene.name
                durationText.text = scene.getFormattedEndTime()
                // A positive priority shows the count with the numbered loop icon, e.g. 3 shows
                // "3"; zero or below shows the endless loop icon with no text.
                if (scene.priority > 0) {
                    loopImage.setImageResource(R.drawable.ic_loop_n)
                    loopCountText.text = scene.priority.toString()
                } else {
                    loopImage.setImageResource(R.drawable.ic_loop_always)
                    loopCountText.text = ""
                }
                portTriggerImage.visibility = if (scene.level > 0) View.VISIBLE else View.GONE
                calendarTriggerImage.visibility = if (scene.triggers.isNotEmpty()) View.VISIBLE else View.GONE
                jumpImage.visibility = if (!scene.label.isNullOrBlank()) View.VISIBLE else View.GONE
            }
            // These run even when no scene is bound; updateWriteButtonState needs bind to have run
            // first, because of scene!!.
            updateSelectionColors()
            updateWriteButtonState()
        }

        fun updateSelectionColors() {
            if (scene == playingScene) {
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.play_write_scene_card_background_selected))
                nameText.setTextColor(ContextCompat.getColor(context, R.color.play_write_scene_name_selected))
            } else {
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.play_write_scene_card_background_unselected))
                nameText.setTextColor(ContextCompat.getColor(context, R.color.play_write_scene_name_unselected))
            }
        }

        fun updateWriteButtonState() {
            writeButton.state = if (scene!!.enabled) BorderedImageButton.State.ACTIVE else BorderedImageButton.State.INACTIVE
        }
    }
}

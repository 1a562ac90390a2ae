/*
 * Shows a list of effects as timeline rows, each with an icon, a name column and a slider, and
 * forwards taps, drags and handle moves to optional callbacks set by the owner. Each bound holder
 * records itself in holders by position, so selection, zoom and time changes reach visible rows
 * directly without a rebind. Selection is kept as selectedPosition plus selectedEffect, and every
 * change goes through selectPosition. While attached to a RecyclerView, the adapter follows
 * TimelineZoom and resizes the name column of every recorded row. Drag reordering swaps entries of
 * effectList in place and then rebinds all rows.
 */
package timeline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.fixtures.garvirio.timeline.TimelineSliderView
import com.gartaro.arcolis.ui.fixtures.garvirio.timeline.TouchController
import com.gartaro.arcolis.widget.EffectIconView
import effect.BaseEffect
import app.calendar.MultiClickDetector
import swipe.SwipeListener
import java.util.Collections
import java.util.HashSet

internal class EffectTimelineAdapter(private val context: Context, private val effectList: List<BaseEffect>, private val onItemMovedToPosition: (Int) -> Unit) : RecyclerView.Adapter<EffectTimelineAdapter.EffectViewHolder>(), SwipeListener {
    /**
     * Copied into each slider only when bound, so a change reaches only rows bound afterwards.
     */
    var blockMovable: Boolean = true
    private var onBlockMoved: ((BaseEffect, Long) -> Unit)? = null
    /**
     * NO_POSITION means nothing is selected; it changes only through selectPosition.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
        private set
    private var onHandleDragged: ((BaseEffect, TimelineSliderView, HandleSide, Long) -> Unit)? = null
    private var onJumpToEffect: ((BaseEffect, Boolean) -> Unit)? = null
    var onEffectSelected: ((BaseEffect) -> Unit)? = null
    private var onSelectionChanged: ((Int, BaseEffect?) -> Unit)? = null
    private var onEffectClicked: ((Int, BaseEffect) -> Unit)? = null
    private var onSliderMoving: ((Int, Boolean) -> Unit)? = null
    private var snapEnabled: Boolean = false
    /**
     * Sized once to the list, with one slot per effect; a slot stays null until that row is bound,
     * and every read is range-checked against holders.size.
     */
    val holders: Array<EffectViewHolder?>
    var selectedEffect: BaseEffect? = null
        private set
    /**
     * Every bound slider is added; being a set, a slider rebound at another position is stored
     * once.
     */
    private val sliderViews: MutableSet<TimelineSliderView?> = HashSet<TimelineSliderView?>()
    var touchController: TouchController? = null
    /**
     * Used as the snap step while snapping is on.
     */
    private var duration: Long = 1000L
    // Kept, so that an adapter that a newer one replaces stops following the zoom.
    private val onZoomChanged: () -> Unit = { this.updateWidths() }

    init {
        this.holders = Array<EffectViewHolder?>(effectList.size) { null }
    }

    // keep the name column width in step with the timeline zoom
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = TimelineZoom.addOnChangedListener(onZoomChanged)

    /**
     * Removes the same stored lambda that attach added, so detaching really unregisters it.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = TimelineZoom.removeOnChangedListener(onZoomChanged)

    /**
     * Read on every slider request through getSnapMillisCallback, so setSnapEnabled and
     * setDuration take effect on bound rows without rebinding; the step is duration when snapping,
     * else 1.
     */
    private fun computeSnapMillis(): Long {
        return if (this.snapEnabled) this.duration else 1L
    }

    /**
     * Each invoke helper does nothing while its callback is unset, so sliders can call them
     * unconditionally.
     */
    private fun invokeBlockMoved(effect: BaseEffect, value: Long) {
        if (this.onBlockMoved != null) this.onBlockMoved!!.invoke(effect, value)
    }

    private fun invokeHandleDragged(effect: BaseEffect, view: TimelineSliderView, handle: HandleSide, value: Long) {
        if (this.onHandleDragged != null) this.onHandleDragged!!.invoke(effect, view, handle, value)
    }

    private fun invokeJumpToEffect(effect: BaseEffect, isEnd: Boolean) {
        if (this.onJumpToEffect != null) this.onJumpToEffect!!.invoke(effect, isEnd)
    }

    private fun invokeEffectClicked(position: Int, effect: BaseEffect) {
        if (this.onEffectClicked != null) this.onEffectClicked!!.invoke(position, effect)
    }

    private fun invokeSliderMoving(position: Int, isMoving: Boolean) {
        if (this.onSliderMoving != null) this.onSliderMoving!!.invoke(position, isMoving)
    }

    /**
     * Rows bound later pick up the width in bind, so only recorded holders need resizing here.
     */
    private fun updateWidths() {
        // The name column takes the zoom's scroll offset as its width in pixels.
        val newWidth: Int = TimelineZoom.scrollOffset.toInt()
        for (holder in this.holders) {
            holder?.setWidth(newWidth)
        }
    }

    /**
     * Goes through selectPosition so the old row is deselected and onSelectionChanged fires with
     * NO_POSITION and null.
     */
    fun clearSelection() {
        selectPosition(RecyclerView.NO_POSITION)
    }

    fun setOnBlockMoved(onBlockMoved: ((BaseEffect, Long) -> Unit)?) {
        this.onBlockMoved = onBlockMoved
    }

    fun setOnHandleDragged(onHandleDragged: ((BaseEffect, TimelineSliderView, HandleSide, Long) -> Unit)?) {
        this.onHandleDragged = onHandleDragged
    }

    fun setOnJumpToEffect(onJumpToEffect: ((BaseEffect, Boolean) -> Unit)?) {
        this.onJumpToEffect = onJumpToEffect
    }

    fun setOnSelectionChanged(onSelectionChanged: ((Int, BaseEffect?) -> Unit)?) {
        this.onSelectionChanged = onSelectionChanged
    }

    fun setOnEffectClicked(onEffectClicked: ((Int, BaseEffect) -> Unit)?) {
        this.onEffectClicked = onEffectClicked
    }

    fun setOnSliderMoving(onSliderMoving: ((Int, Boolean) -> Unit)?) {
        this.onSliderMoving = onSliderMoving
    }

    fun setSnapEnabled(snapEnabled: Boolean) {
        this.snapEnabled = snapEnabled
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_timeline_effect, parent, false)
        return EffectViewHolder(v)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Pushes the selected effect's current times into its row without a rebind; does nothing if
     * nothing is selected or that row was never bound.
     */
    fun updateSelectedTimes() {
        val holder: EffectViewHolder? = if((selectedPosition >= 0 && selectedPosition < holders.size)) holders[selectedPosition] else null
        if (holder != null && selectedEffect != null) {
            holder.setEffectTimes(
                selectedEffect!!.startTime,
                selectedEffect!!.fadeInDuration,
                selectedEffect!!.fadeOutDuration,
                selectedEffect!!.getDuration()
            )
        }
    }

    override fun getItemCount(): Int {
        return effectList.size
    }

    override fun onItemSwiped(position: Int) {
    }

    /**
     * Shifts by adjacent swaps: moving 1 to 3 swaps (1,2) then (2,3), so the item lands at 3 and
     * the old items at 2 and 3 move to 1 and 2.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition..<toPosition) {
                Collections.swap(effectList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(effectList, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * The full rebind is needed because bind captures the position in click and slider lambdas and
     * in the holders slot, which are stale after a move.
     */
    override fun onItemMoveFinished(position: Int, direction: Int) {
        selectPosition(direction)
        notifyDataSetChanged()
        onItemMovedToPosition(direction)
    }

    /**
     * Skips unchanged positions, so repeating a selection fires no callback.
     */
    fun selectPosition(position: Int) {
        if (position != selectedPosition) {
            val previous: Int = selectedPosition
            // Set before the rows refresh, because setSelectedState compares against
            // selectedPosition.
            selectedPosition = position
            if (previous >= 0 && previous < holders.size) {
                holders[previous]?.setSelectedState(previous)
            }
            if ((selectedPosition >= 0 && selectedPosition < holders.size)) {
                holders[selectedPosition]?.setSelectedState(selectedPosition)
            }
            selectedEffect = if ((selectedPosition >= 0 && selectedPosition < effectList.size))
                effectList.get(selectedPosition)
                else null
            // Receives the requested position even when it is out of range, with a null effect.
            if (this.onSelectionChanged != null) this.onSelectionChanged!!.invoke(position, selectedEffect)
        }
    }

    internal inner class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private lateinit var effect: BaseEffect

        private var nameText: TextView
        private val rootView: View
        private val dragController: MultiClickDetector
        private var effectIcon: EffectIconView
        private var slider: TimelineSliderView

        init {
            this.rootView = view
            this.dragController = MultiClickDetector(context)
            // A double tap on the name reports the effect this holder is currently bound to;
            // effect is assigned in bind, before any tap can reach it.
            dragController.registerMultiClickListener(2, object : MultiClickDetector.OnMultiClickListener {
                override fun onMultiClick(view: View, clickCount: Int, x: Float, y: Float) {
                    if (onEffectSelected != null) onEffectSelected!!.invoke(effect)
                }
            })
            this.effectIcon = view.findViewById<EffectIconView>(R.id.effect_icon_view)!!
            this.nameText = view.findViewById<TextView>(R.id.name_text_view)!!
            this.slider = view.findViewById<TimelineSliderView>(R.id.timeline_slider)!!
        }

        /**
         * Every lambda set here captures this position, so it holds until the row is rebound.
         */
        fun bind(position: Int) {
            this.effect = effectList.get(position)
            this.effectIcon.setEffect(this.effect)
            this.nameText.setText(this.effect.name)
            // Clears clicks counted while the holder showed another effect.
            this.dragController.reset()
            this.nameText.setOnClickListener { v: View? ->
                dragController.onClick(nameText)
                // Each single tap both feeds the double-tap detector and reports a click.
                invokeEffectClicked(position, effect)
            }
            this.nameText.setWidth(TimelineZoom.scrollOffset.toInt())
            this.slider.effect = this.effect
            this.slider.getSnapMillisCallback = { computeSnapMillis() }
            // These callbacks read slider.effect when fired, not when bound.
            this.slider.onSingleClickCallback = { invokeEffectClicked(position, slider.effect) }
            this.slider.onSliderMovingCallback = { isMoving -> invokeSliderMoving(position, isMoving) }
            this.slider.onHandleMovedCallback = { handle, time -> invokeHandleDragged(slider.effect, slider, handle, time) }
            this.slider.onBlockMovedCallback = { time -> invokeBlockMoved(slider.effect, time) }
            this.slider.onJumpToEffectCallback = { effect, isEnd -> invokeJumpToEffect(effect, isEnd) }
            this.slider.touchController = touchController
            this.slider.setEffectTimes(slider.effect.startTime, slider.effect.endTime, slider.effect.fadeInDuration, slider.effect.fadeOutDuration)
            this.slider.blockMovable = blockMovable
            setSelectedState(position)
            sliderViews.add(this.slider)
            // Records this holder so selection, zoom and time updates can reach it by position.
            holders[position] = this
        }

        fun setWidth(width: Int) {
            val params = this.nameText.getLayoutParams()
            params.width = width
            this.nameText.setLayoutParams(params)
            // Asks the slider to refresh its geometry once the name column has changed width.
            this.slider.refreshGeometry()
        }

        fun setEffectTimes(start: Long, fadeIn: Long, fadeOut: Long, duration: Long) {
            // Converts a duration to an end time: start 2000 with duration 500 gives end 2500.
            this.slider.setEffectTimes(start, start + duration, fadeIn, fadeOut)
        }

        fun setSelectedState(position: Int) {
            // Selected only when the given position equals the adapter's current selectedPosition.
            this.slider.setSelected(position == selectedPosition)
        }
    }

    companion object
}

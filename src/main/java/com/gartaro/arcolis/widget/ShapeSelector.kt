/*
 * Hosts a horizontal RecyclerView of shapes inside a card and keeps a single selected row. Callers
 * pass a ShapeAdapter subclass to setAdapter, which gives the adapter this view and its colours.
 * The adapter binds each row with those colours and a selected flag, and routes taps back here.
 * Every selection change passes through updateSelection, which updates selectedPosition, rebinds
 * the old and new rows and notifies onSelectableFunction. setAdapter has to come first, because
 * without an adapter setSelected and taps do nothing.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.project.Fixture
import com.gartaro.arcolis.R

class ShapeSelector : CardView {

    companion object

    private var recyclerView: RecyclerView? = null
    private var adapter: ShapeAdapter<*>? = null

    private val backgroundColour = ContextCompat.getColor(context, R.color.project_screen_background)
    private val actionBarTextColour = ContextCompat.getColor(context, R.color.action_bar_text)
    /**
     * SRC_ATOP tints only the pixels the foreground already draws, leaving transparent areas
     * untouched.
     */
    private val highlightFilter = PorterDuffColorFilter(
        ContextCompat.getColor(context, R.color.drop_down_highlighted_foreground),
        PorterDuff.Mode.SRC_ATOP
    )

    var shapesList = ArrayList<Fixture.FixtureShape>()
    /**
     * A value of -1 means no row is selected.
     */
    var selectedPosition = -1
    var onSelectableFunction: ((Int) -> Unit)? = null


    /**
     * Base class for shape adapters. Its lateinit fields are filled by setAdapter, so binding rows
     * before that call fails on first access.
     */
    abstract class ShapeAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
        lateinit var shapeSelector: ShapeSelector
        var backgroundColour: Int = 0
        var textColour: Int = 0
        lateinit var defaultSelectedForegroundColourFilter: ColorFilter

        /**
         * Subclasses draw rows through bindItem. A position that isSelectable rejects is never
         * shown as selected, even when it equals selectedPosition.
         */
        final override fun onBindViewHolder(viewHolder: VH, position: Int) {
            bindItem(
                viewHolder,
                position,
                backgroundColour,
                textColour,
                defaultSelectedForegroundColourFilter,
                isSelected = isSelectable(position) && position == shapeSelector.selectedPosition
            )

            // The listener captures the position at bind time; each rebind replaces it with the
            // current one.
            viewHolder.itemView.setOnClickListener {
                shapeSelector.selectIfAllowed(position)
            }
        }

        /**
         * Subclasses override this to make some positions ignore selection, both from taps and
         * from setSelected.
         */
        open fun isSelectable(position: Int) = true

        abstract fun bindItem(
            holder: VH,
            position: Int,
            backgroundColour: Int,
            textColour: Int,
            colorFilter: ColorFilter,
            isSelected: Boolean
        )

    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    ) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defaultStyle: Int) : super(
        context, attrs, defaultStyle
    ) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    /**
     * Resets the selection and rebinds the previously selected row so its highlight is removed.
     */
    private fun clearSelection() {
        val oldSelectedIndex = selectedPosition
        selectedPosition = -1
        recyclerView?.adapter?.apply {
            notifyItemChanged(oldSelectedIndex)
        }
    }


    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_shape_selector, this, true)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview_shapes)!!.apply {
            this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        this.recyclerView = recyclerView
    }

    /**
     * The tap path; it applies the same isSelectable check as setSelected.
     */
    private fun selectIfAllowed(position: Int) {
        adapter?.apply {
            if (isSelectable(position)) {
                updateSelection(position)
            }
        }
    }

    /**
     * Choosing the already-selected position does nothing, so the callback never fires twice for
     * the same choice. The old row is rebound only when something was selected before.
     */
    private fun updateSelection(position: Int) {
        val oldSelectedIndex = selectedPosition
        if (position != oldSelectedIndex) {
            selectedPosition = position
            if(oldSelectedIndex >= 0) {
                recyclerView?.adapter?.apply {
                    notifyItemChanged(oldSelectedIndex)
                }
            }
            adapter?.apply {
                notifyItemChanged(position)
            }
            onSelectableFunction?.invoke(position)
        }
    }

    /**
     * The adapter is configured before it is attached so its first bind sees this view and its
     * colours. A negative position clears the selection instead of selecting.
     */
    fun <VH: RecyclerView.ViewHolder, A : ShapeAdapter<VH>>setAdapter(adapter: A, position: Int) {
        adapter.shapeSelector = this
        adapter.backgroundColour = backgroundColour
        adapter.textColour = actionBarTextColour
        adapter.defaultSelectedForegroundColourFilter = highlightFilter
        this.adapter = adapter
        recyclerView?.adapter = adapter
        if (position >= 0) {
            setSelected(position)
        }
        else {
            clearSelection()
        }
    }

    fun setSelected(position: Int) {
        adapter?.apply {
            if (isSelectable(position)) {
                updateSelection(position)
            }
        }
    }


}

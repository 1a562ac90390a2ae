/*
 * Fills a fixed-size grid with palette colours: one cell per entry, then an add cell while the
 * list is shorter than gridSize, then blank cells up to gridSize. Taps, long presses and add
 * clicks call the functions passed in. The adapter appends added colours to the shared colourList
 * and refreshes the affected cells itself. Each holder records the position it was bound to, and
 * its click handlers use that position to index colourList.
 */
package app.palette

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.calendar.ArgbEvaluator
import app.colour.Color
import app.extensions.mixChannels
import app.project.FixtureStyle
import com.gartaro.arcolis.R
import com.gartaro.arcolis.widget.SelectableColourCircle

class ColourPaletteAdapter(
    private val context: Context,
    private val colourList: ArrayList<FixtureStyle>,
    private val onAddColourFunction: () -> FixtureStyle?,
    private val onUseColourFunction: (FixtureStyle) -> Unit,
    private val onChangeColourFunction: (FixtureStyle) -> Unit
) : RecyclerView.Adapter<ColourPaletteAdapter.ColourViewHolder>() {

    /**
     * This is the minimum item count, and it also decides whether the add cell is shown.
     */
    private val gridSize = context.resources.getInteger(R.integer.palette_grid_total_count)

    inner class ColourViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val colourCircle: SelectableColourCircle = itemView.findViewById(R.id.colour_circle)!!
        private val addImageView: ImageView = itemView.findViewById(R.id.add_image_view)!!
        // Set in bind. Handlers read it, so a holder rebound to another position acts on the new
        // entry.
        private var position = 0

        fun bind(position: Int) {
            this.position = position

            // Example with gridSize 12 and 5 colours: positions 0–4 show colours, 5 is the add
            // cell, 6–11 are blank. With 12 colours, the count is 13 and position 12 equals the
            // size but the size is not below gridSize, so it falls to blank.
            if (position < colourList.size) {
                colourCircle.isVisible = true
                addImageView.isInvisible = true
                // The channels are mixed through ArgbEvaluator before converting to ARGB for
                // display.
                val colour = colourList[this.position].mixChannels(channels = ArgbEvaluator.channels()).toArgb()
                colourCircle.setColour(colour)
                itemView.setOnClickListener(::handleUseClick)
                itemView.setOnLongClickListener(::handleLongClick)
            }
            else if (position == colourList.size && colourList.size < gridSize) {
                // Trailing cell that lets the user add a new colour
                colourCircle.isVisible = true
                colourCircle.setColour(ContextCompat.getColor(colourCircle.context, R.color.colour_picker_fill_disabled))
                addImageView.isVisible = true
                itemView.setOnClickListener(::handleAddClick)
                itemView.setOnLongClickListener(null)
            }
            else {
                // Blank cells clear both listeners so a recycled holder keeps no earlier cell's
                // handler.
                colourCircle.isInvisible = true
                addImageView.isInvisible = true
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
            }
        }

        private fun handleUseClick(view: View) {
            val colour = colourList[position]
            onUseColourFunction(colour)
        }

        private fun handleLongClick(view: View): Boolean {
            val colour = colourList[position]
            onChangeColourFunction(colour)

            // The pressed cell is redrawn after the callback, since the callback may have changed
            // the entry.
            notifyItemChanged(position)
            return true
        }

        private fun handleAddClick(view: View) {
            // Null means nothing was added, so no list change or notification follows.
            val colour = onAddColourFunction()
            if (colour != null) {
                colourList.add(colour)
                // The former add cell now shows the new colour.
                notifyItemChanged(colourList.lastIndex)
                // Filling the grid's last cell adds a cell past it, which is inserted, not changed.
                if (itemCount > gridSize) notifyItemInserted(colourList.size) else notifyItemChanged(colourList.size)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColourViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_palette, parent, false)
        return ColourViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Example: 3 colours with gridSize 12 gives 12 items; 15 colours gives 16.
        return (colourList.size + 1).coerceAtLeast(gridSize)
    }

    override fun onBindViewHolder(holder: ColourViewHolder, position: Int) {
        holder.bind(position)
    }

}

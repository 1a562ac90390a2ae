package com.gartaro.arcolis.widget

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.applyIconTint
import com.gartaro.arcolis.R
import ui.FadeAnimator

/**
 * A button that expands downward from the top of the button when it is clicked.
 * When the button it clicked again, the drop-down shall collapse, and the main drop-down elements
 * remains the current selected element.
 *
 *
 * The selected option may be clicked to collapse without any change in the button icon.
 *
 *
 * This view is composed of a (selected, "foreground") button icon view, and an options list
 * that is initially hidden (not visible). When the button is clicked, first, the
 * `onShowOptionsClickedFunction` listener is notified. Second, the options list is made
 * visible. Third, if the user chooses an option,
 * `onSelectableOptionClickedFunction` is notified of the selection, and the option becomes the
 * new button icon (foreground), and the options list then is hidden again. If the currently
 * selected option is clicked in the options list, the collapse shall happen in the same way, and
 * the `onSelectableOptionClickedFunction` shall not be notified.
 *
 *
 */
class ButtonDropDownView : FrameLayout {

    enum class Alignment {
        LEFT, RIGHT
    }

    // Fully initialised in init()
    private var recyclerView: RecyclerView? = null
    private var cardContainer: CardView? = null
    private var buttonImageView: ImageView? = null
    private var dropDownContainer: View? = null
        private set
    lateinit var alignment: Alignment

    /**
     * Callback fired when the user selects one of the drop-down elements. This is only called
     * with a valid index.
     */
    var onSelectableOptionClickedFunction: ((index: Int) -> Unit)? = null

    /**
     * Callback fired when the user clicks on a un-selectable element.
     */
    var onUnselectableOptionClickedFunction: ((index: Int) -> Unit)? = null

    /**
     * Callback invoked when the user requests for the 'options dropped down'.
     */
    var onShowOptionsClickedFunction: (() -> Unit)? = null

    /**
     * The adapter of the options list, supporting the notion of it being
     *  [selectable][DropDownAdapter.isSelectable] or with a custom
     *  [icon][DropDownAdapter.getIconDrawable].
     */
    var recyclerViewAdaptor: DropDownAdapter? = null

    /**
     * The currently selected position. May be [RecyclerView.NO_POSITION].
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context) : super(context) {}

    private fun init(context: Context, attr: AttributeSet, defStyle: Int, defStyleRes: Int) {
        val typedArray = context.obtainStyledAttributes(
                attr, R.styleable.ButtonDropDownView, defStyle, defStyleRes)
        // Attribute value 1 means RIGHT; any other value, including an absent attribute, gives
        // LEFT.
        alignment = when (typedArray.getInt(0, 0)) {
            1 -> Alignment.RIGHT
            else -> Alignment.LEFT
        }
        typedArray.recycle()

        // With attachToRoot true the returned view is this layout, so view.findViewById and
        // findViewById search the same tree.
        val view = LayoutInflater.from(context).inflate(R.layout.button_drop_down_view, this, true)

        recyclerView = view.findViewById<RecyclerView>(R.id.options_recycler_view)!!.apply {
            layoutManager = LinearLayoutManager(context)
        }

        val gravity = if (alignment == Alignment.RIGHT) Gravity.RIGHT else Gravity.LEFT
        cardContainer = findViewById<CardView>(R.id.button_container_card)!!.apply {
            (layoutParams as LayoutParams).gravity = gravity
            // Reassigning the params requests a new layout so the changed gravity takes effect.
            layoutParams = layoutParams
        }
        // Needed so that we know when the drop-down is visible or shown.
        dropDownContainer = view.findViewById(R.id.drop_down_container)

        view.findViewById<ImageView>(R.id.arrow_image_view)!!.apply {
            (layoutParams as LayoutParams).gravity = gravity
            layoutParams = layoutParams
        }

        view.findViewById<ImageView>(R.id.button_image_view)!!
                .apply {
                    // Secondary constructor bodies run after all property initialisers, so the
                    // lazy colour delegates below already exist when this reads one.
                    colorFilter = unhighlightedIconColourFilter
                    setOnClickListener {
                        val visibility = dropDownContainer?.visibility
                        // Only an INVISIBLE container counts as collapsed; any other visibility,
                        // or no container, collapses instead. The show callback fires before the
                        // fade-in starts.
                        if (visibility == null || visibility != View.INVISIBLE) {
                            setOptionsExpanded(false)
                        } else {
                            onShowOptionsClickedFunction?.invoke()
                            setOptionsExpanded(true)
                        }
                    }
                }
                .also { buttonImageView = it }
    }

    /**
     * An unselectable option leaves the selection alone, but the row's click listener still
     * collapses the list afterwards.
     */
    private fun handleOptionClick(optionIndex: Int) {
        recyclerViewAdaptor?.let {
            if (it.isSelectable(optionIndex)) {
                updateSelection(optionIndex)
            } else {
                onUnselectableOptionClickedFunction?.invoke(optionIndex)
            }
        }
    }

    private fun updateSelection(newPosition: Int) {
        val oldPosition = selectedPosition
        // Choosing the option already selected does nothing, so the selection callback never fires
        // for it.
        if (newPosition != oldPosition) {
            selectedPosition = newPosition

            // Update selected indicator
            if (oldPosition >= 0) {
                recyclerView?.adapter?.notifyItemChanged(oldPosition)
            }

            recyclerViewAdaptor?.let {
                it.notifyItemChanged(newPosition)
                buttonImageView?.let { iv -> iv.setImageDrawable(it.getIconDrawable(newPosition)) }
            }

            // Fired after the icon has changed, so listeners see the new state.
            onSelectableOptionClickedFunction?.invoke(newPosition)
        }
    }

    /**
     * @param isExpanded if the options should be shown or hidden
     * @return True iff options were shown or hidden;
     * False is the request to show/hide options was redundant
     */
    fun setOptionsExpanded(isExpanded: Boolean): Boolean {
        // Mirrors the click toggle: expanding is skipped only when already VISIBLE, collapsing
        // only when already INVISIBLE.
        val visibility = dropDownContainer?.visibility
        if (isExpanded) {
            if (visibility == null || visibility != View.VISIBLE) {
                cardContainer?.setCardBackgroundColor(highlightedBackgroundColour)
                buttonImageView?.let {
                    it.applyIconTint(true)
                }
                FadeAnimator.fadeIn(dropDownContainer!!, resources, R.integer.button_drop_down_animation_duration_millis)
                return true
            }
        } else {
            if (visibility == null || visibility != View.INVISIBLE) {
                context.resources.run {
                    cardContainer?.setCardBackgroundColor(buttonUnhighlightedBackgroundColour)
                    buttonImageView?.let { it.applyIconTint(false) }
                    FadeAnimator.fadeOut(dropDownContainer!!, this, R.integer.button_drop_down_animation_duration_millis)
                }
                return true
            }
        }
        return false
    }

    /**
     * Set the current selected position. This is ignored if the position isn't selectable.
     */
    fun setSelected(position: Int) {
        // Without an adapter the call is ignored.
        recyclerViewAdaptor?.let {
            if (it.isSelectable(position)) {
                updateSelection(position)
            }
        }
    }

    fun setAdaptor(adaptor: DropDownAdapter) {
        // Must run before the adapter binds rows, because onBindViewHolder reads these lateinit
        // fields.
        adaptor.apply {
            buttonDropDownView = this@ButtonDropDownView
            unselectedBackgroundColour = optionUnselectedBackgroundColour
            // The qualifier is needed because inside apply the bare name resolves to the adapter's
            // own property of the same name.
            highlightedBackgroundColour = this@ButtonDropDownView.highlightedBackgroundColour
            defaultUnselectedForegroundColourFilter = unhighlightedIconColourFilter
            defaultSelectedForegroundColourFilter = highlightedForegroundColourFilter
        }

        recyclerViewAdaptor = adaptor
        recyclerView?.adapter = adaptor

        // Update the frontend to always indicate which position is the current selected.
        val position = adaptor.itemCount
        if (position >= 0) {
            var index = 0
            while (index == position || !adaptor.isSelectable(index)) {
                if (index == position) return
                index++
            }
            setSelected(index)
        }
    }

    /**
     * Resolved on first use and then kept for the life of the view.
     */
    private val optionUnselectedBackgroundColour by lazy {
        ContextCompat.getColor(context, R.color.drop_down_option_unselected_background)
    }

    private val highlightedBackgroundColour by lazy {
        ContextCompat.getColor(context, R.color.drop_down_highlighted_background)
    }

    private val buttonUnhighlightedBackgroundColour by lazy {
        ContextCompat.getColor(context, R.color.drop_down_button_unhighlighted_background)
    }

    private val unhighlightedIconColourFilter by lazy {
        PorterDuffColorFilter(ContextCompat.getColor(context, R.color.drop_down_unhighlighted_icon), PorterDuff.Mode.SRC_ATOP)
    }

    private val highlightedForegroundColourFilter by lazy {
        PorterDuffColorFilter(ContextCompat.getColor(context, R.color.drop_down_highlighted_foreground), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * An adapter for the recycler view, extracts generic information.
     */
    abstract class DropDownAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // Appearance attributes

        lateinit var buttonDropDownView: ButtonDropDownView
        /**
         * Both stay 0 until setAdaptor copies the view's colours in.
         */
        var unselectedBackgroundColour: Int = 0
        var highlightedBackgroundColour: Int = 0
        lateinit var defaultUnselectedForegroundColourFilter: ColorFilter
        lateinit var defaultSelectedForegroundColourFilter: ColorFilter

        /**
         * @param which option adapter position to identify a specific option
         * @return true iff the option can be selected/picked
         */
        abstract fun isSelectable(which: Int): Boolean

        /**
         * @param which option adapter position to identify a specific option
         * @return The icon drawable to show when the option is selected.
         */
        abstract fun getIconDrawable(which: Int): Drawable?

        abstract fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int,
                              unselectedForegroundColour: Int, selectedForegroundColour: Int,
                              unselectedForegroundColourFilter: ColorFilter,
                              selectedForegroundColourFilter: ColorFilter,
                              isPositionHighlighted: Boolean)

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            bindItem(viewHolder, position, unselectedBackgroundColour, highlightedBackgroundColour,
                    defaultUnselectedForegroundColourFilter, defaultSelectedForegroundColourFilter,
                    isSelectable(position) && position == buttonDropDownView.selectedPosition)

            // The position is captured at bind time; selection is handled before the list
            // collapses.
            viewHolder.itemView.setOnClickListener {
                buttonDropDownView.handleOptionClick(position)
                buttonDropDownView.setOptionsExpanded(false)
            }
        }

    }

    companion object
}

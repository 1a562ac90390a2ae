/*
 * A FrameLayout that shows a selectable card; clicking the card opens or closes a drop-down zone
 * that holds a RecyclerView of items. The two- and three-argument constructors inflate the layout
 * in init, wire it, and choose the icon card or the text card as selectableCardView. setAdaptor
 * then attaches an ItemAdapter subclass, which keeps the selected position and calls back into
 * this view through collapse. Every show or hide goes through applyVisibility, which rebuilds the
 * card's content from the adapter's highlighted or unhighlighted icon. Item clicks and the
 * per-item menu send the position to the adapter's click, edit and delete callbacks.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R

class ListDropDownView : FrameLayout {
    /**
     * Either the icon card or the text card, chosen in init from the first styleable attribute.
     * Its children are replaced each time applyVisibility changes state.
     */
    lateinit var selectableCardView : CardView

    private var textSelectCard : CardView? = null
    private var iconSelectCard : CardView? = null
    private var listItems : RecyclerView? = null
    private var zoneLayout : CardView? = null
    private var triangleImage : ImageView? = null
    private var noItemsTextView: TextView? = null
    /**
     * Read only inside setAdaptor, so it must be set before that call. It is shown only when the
     * adapter given there has no items.
     */
    var noItemsText: String? = null

    /**
     * Called when the card is clicked while the zone is INVISIBLE, just before the zone is shown.
     */
    var onShowOptionsClickedFunction : ( () -> Unit )? = null
    var onVerifyItemSwitchFunction : ( () -> Unit )? = null

    private var adaptor : ItemAdapter? = null // Handles the data and display of items
    /**
     * Refers to the same RecyclerView as listItems and is assigned in init. Only this class can
     * set it.
     */
    var recyclerView : RecyclerView? = null
        private set
    private var enabled = true

    //region RecyclerView.Adaptor<VH> Implementation
    //----------------------------------------------
    abstract class ItemAdapter(
        protected val onClickFunction : ( Int ) -> Unit,
        protected val onShowOptionsFunction : ( () -> Unit )?,
        protected val onDeleteFunction : ( Int ) -> Unit,
        protected val onEditFunction : ( Int ) -> Unit,
    ) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        private var dropDown : ListDropDownView? = null    // List drop down view interface
        /**
         * Adapter position of the selected row, with -1 meaning no row is selected.
         * applySelectedStyle compares each row's position against it.
         */
        var selectedPosition : Int = -1

        /**
         * When false, item clicks still call onClickFunction but leave selectedPosition unchanged.
         */
        var isSelectable  = true

        abstract inner class ItemViewHolder(view : View) : RecyclerView.ViewHolder( view ) {

            /**
             * onClickFunction receives the position captured at bind time. selectedPosition
             * instead takes holder.adapterPosition at click time.
             */
            open fun bindClickListener(position: Int) {
                itemView.setOnClickListener  { view : View -> onItemClick( this@ItemAdapter, this, position, view ) }
            }

            /**
             * The listener goes on the given view rather than on itemView. The popup is anchored
             * to the clicked view but built with itemView's context.
             */
            open fun bindMenuClickListener(position : Int, view : View, canDelete: Boolean, menuRes: Int) {
                itemView.apply {
                    view.setOnClickListener { clickedView : View -> onShowMenu( this@ItemAdapter, this, menuRes, canDelete, position, clickedView) }
                }
            }

            /**
             * Marks the row as selected and redraws every row, so applySelectedStyle can move the
             * highlight. It then reports the bound position to the caller.
             */
            private fun onItemClick( parent: ItemAdapter, holder: ItemViewHolder, position: Int, view : View ) {
                if (parent.isSelectable) {
                    parent.selectedPosition = holder.adapterPosition
                    parent.notifyDataSetChanged()
                }
                parent.onClickFunction( position )
            }

            /**
             * Calls onShowOptionsFunction first. It then builds the popup from menuRes and drops
             * the delete entry when canDelete is false.
             */
            private fun onShowMenu(parent: ItemAdapter, anchor: View, menuRes: Int, canDelete: Boolean, position: Int, clickedView: View) {
                parent.onShowOptionsFunction?.also { onShowOptionsHandler -> onShowOptionsHandler() }
                val popup = PopupMenu(anchor.context, clickedView)
                popup.setOnMenuItemClickListener { onMenuItemSelected(parent, position, it) }
                popup.inflate( menuRes )
                if (!canDelete) popup.menu.removeItem(R.id.menu_item_delete)
                // Reflection reaches PopupMenu's private helper to force icons to show. If any
                // step throws, the stack trace is printed and the finally block still shows the
                // menu.
                try {
                    // Force the popup to show the item icons
                    val fMenuPopupHelper = PopupMenu::class.java.getDeclaredField("mPopup").apply {
                        isAccessible = true
                    }.get(popup)
                    fMenuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java).invoke(fMenuPopupHelper, true);
                    // Each icon is mutated before tinting, so the colour filter does not reach
                    // other users of the same drawable.
                    popup.menu.findItem(R.id.menu_item_edit).icon?.mutate()?.apply {
                        setColorFilter( ContextCompat.getColor(anchor.context, R.color.colorAccent ), PorterDuff.Mode.SRC_ATOP )
                    }
                    // The safe call covers the case where the delete item was removed above.
                    popup.menu.findItem(R.id.menu_item_delete)?.icon?.mutate()?.apply {
                        setColorFilter( ContextCompat.getColor(anchor.context, R.color.colorAccent ), PorterDuff.Mode.SRC_ATOP )
                    }

                } catch (e : Exception) {
                    e.printStackTrace()
                } finally {
                    popup.show()
                }
            }

            /**
             * Returns true only for the edit and delete ids, and forwards the position bound when
             * the menu was opened. Any other item is reported as unhandled.
             */
            private fun onMenuItemSelected(parent: ItemAdapter, position: Int, menuItem: MenuItem): Boolean {
                var handled = false
                when(menuItem.itemId) {
                    R.id.menu_item_edit -> { //Edit item
                        handled = true
                        parent.onEditFunction( position )
                    }
                    R.id.menu_item_delete -> { // Delete item
                        handled = true
                        parent.onDeleteFunction( position )
                    }

                }
                return handled
            }

            /**
             * On tablets the card is shifted by the selected or unselected translation dimension,
             * and the image's right padding is set to match. On other devices only the card and
             * text colours change.
             */
            open fun applySelectedStyle(context: Context, position : Int, selectableCardView : CardView, imageView: View?, textView : TextView, noAnimation: Boolean) {
                textView.alpha
                if (position == selectedPosition) {
                    // Selected style
                    if (context.resources.getBoolean(R.bool.is_tablet)) {
                        val dimension =
                            context.resources.getDimension(R.dimen.fixture_screen_zone_selected_translation)
                        selectableCardView.translationX = dimension
                        // The padding uses the translation truncated to whole pixels, so 12.6
                        // becomes 12.
                        imageView?.setPadding(
                            imageView.paddingLeft,
                            imageView.paddingTop,
                            dimension.toInt(),
                            imageView.paddingBottom
                        )
                    }
                    selectableCardView.setCardBackgroundColor( ContextCompat.getColor(context, R.color.action_bar_text) )
                    textView.setTextColor( Color.WHITE )
                } else {
                    // Unselected style
                    if (context.resources.getBoolean( R.bool.is_tablet )) {
                        val dimension = context.resources.getDimension(
                            R.dimen.fixture_screen_zone_unselected_translation )
                        selectableCardView.translationX = dimension
                        imageView?.setPadding(
                            imageView.paddingLeft,
                            imageView.paddingTop,
                            dimension.toInt(),
                            imageView.paddingBottom
                        )
                    }
                    selectableCardView.setCardBackgroundColor(Color.WHITE)
                    textView.setTextColor( Color.BLACK )
                }
                textView.alpha = if (noAnimation) 0.0f else 1.0f
            }
        }

        /**
         * Final, so every subclass binds its rows through bindItem.
         */
        final override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
            bindItem( viewHolder, position )
        }

        abstract fun bindItem(holder: ItemViewHolder, position: Int)

        /**
         * Gives the adapter the view that setSelected collapses. setAdaptor calls this before its
         * first setSelected.
         */
        fun attachTo(listDropDownView: ListDropDownView ) {
            dropDown = listDropDownView
        }

        /**
         * Acts only when the position differs from the current one or is negative. For example,
         * with selectedPosition 2, setSelected(2) does nothing, while setSelected(-1) always
         * refreshes. With notify true, the attached drop-down is collapsed afterwards.
         */
        fun setSelected(position: Int, notify: Boolean = true) {
            if (position < 0 || position != selectedPosition) {
                selectedPosition = position
                notifyDataSetChanged()
                if (notify)
                    dropDown?.collapse( position )
            }
        }

        /**
         * Builds a full-size ImageView showing the layers icon tinted white on the highlighted
         * background. The card shows it while the zone is visible. An override that returns null
         * leaves the card empty.
         */
        open fun createHighlightedIcon(context: Context, position : Int?): View? {
            return ImageView(context).apply {
                // -1 is MATCH_PARENT for both width and height, and gravity 0 applies no gravity.
                val layoutParams = FrameLayout.LayoutParams(-1, -1, 0)
                val padding = context.resources.getDimensionPixelSize(R.dimen.list_drop_down_view_icon_padding)
                setPadding(padding, padding, padding, padding)
                setLayoutParams(layoutParams)
                val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_layers)
                drawable?.mutate()?.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
                setImageDrawable(drawable!!)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(ContextCompat.getColor(context, R.color.drop_down_highlighted_background))
            }
        }

        /**
         * Built the same way as the highlighted icon but with a grey tint and background. Used
         * while the zone is hidden.
         */
        open fun createUnhighlightedIcon(context: Context, position: Int?): View? {
            return ImageView(context).apply {
                val layoutParams = FrameLayout.LayoutParams(-1, -1, 0)
                val padding = context.resources.getDimensionPixelSize(R.dimen.list_drop_down_view_icon_padding)
                setPadding(padding, padding, padding, padding)
                setLayoutParams(layoutParams)
                val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_layers)
                drawable?.mutate()?.setColorFilter(ContextCompat.getColor(context, R.color.mid_grey_dd), PorterDuff.Mode.SRC_ATOP)
                setImageDrawable(drawable!!)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(ContextCompat.getColor(context, R.color.drop_down_button_unhighlighted_background))
            }
        }

    }

    //--------------------------------------------
    //endregion

    fun collapse(position: Int) {
        // Hides the zone with force set, so the card's icon is rebuilt even when the zone is
        // already invisible.
        applyVisibility( false, true )
    }

    /**
     * Returns true when a change was applied. It returns false when the zone view is missing, or
     * when the zone is already in the requested state and force is false. For example, with the
     * zone INVISIBLE, applyVisibility(false) returns false, while applyVisibility(false, true)
     * returns true. Hiding uses INVISIBLE, not GONE.
     */
    fun applyVisibility( visible: Boolean, force: Boolean = false): Boolean {
        return when(val zoneVisibility: Int? = zoneLayout?.visibility) {
            null -> false
            else -> if(visible) {
                if(force || zoneVisibility != View.VISIBLE) {
                    selectableCardView.apply {
                        // The old icon is removed first, so the card never holds more than one
                        // icon.
                        removeAllViews();
                        adaptor?.also {
                            it.createHighlightedIcon(context, it.selectedPosition)?.let { item -> addView(item) }
                        }
                    }
                    triangleImage?.visibility = View.VISIBLE
                    zoneLayout?.visibility = View.VISIBLE
                    true
                }
                else false;
            } else {
                if( force || zoneVisibility != View.INVISIBLE ) {
                    selectableCardView.apply {
                        removeAllViews();
                        adaptor?.also {
                            it.createUnhighlightedIcon(context, it.selectedPosition)?.let { item -> addView(item) }
                        }
                    }
                    triangleImage?.visibility = View.INVISIBLE
                    zoneLayout?.visibility = View.INVISIBLE
                    true
                }
                else false;
            }
        }
    }

    /**
     * While enabled is false, every touch is taken from the children and
     * onVerifyItemSwitchFunction is called instead. Otherwise FrameLayout's default interception
     * applies.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if(enabled) {
            super.onInterceptTouchEvent(event)
        } else {
            onVerifyItemSwitchFunction?.also { it() }
            true
        }
    }

    /**
     * The adapter must be attached before setSelected, so that setSelected can collapse this view.
     * The default of 0 selects the first row of a fresh adapter, because 0 differs from its -1,
     * and this also collapses the zone.
     */
    fun <A : ItemAdapter> setAdaptor(adaptor: A, selectedPosition: Int = 0) {
        adaptor.attachTo( this )
        this.adaptor = adaptor;

        if (adaptor.itemCount < 1 && noItemsText != null) {
            noItemsTextView?.apply {
                visibility = View.VISIBLE
                text = noItemsText
            }
        } else {
            noItemsTextView?.visibility = View.GONE
        }

        listItems?.adapter = adaptor
        adaptor.setSelected(selectedPosition)
    }

    //region Interop constructors
    //--------------------------
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init( context, attrs, 0, 0 )}

    //--------------------------
    //endregion

    private fun init(
        context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray : TypedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.ListDropDownView, defStyleAttr, defStyleRes)
        // Index 0 is the first attribute of R.styleable.ListDropDownView; the array is recycled as
        // soon as it is read.
        val useIcon = typedArray.getBoolean(0, false)
        typedArray.recycle()

        // Inflated with attachToRoot true, so the inflated views become children of this
        // FrameLayout and the lookups below search them.
        val inflate = LayoutInflater.from(context).inflate(R.layout.button_drop_down_list, this, true)
        textSelectCard = inflate.findViewById(R.id.cardViewTextSelectItem) as CardView?
        iconSelectCard = inflate.findViewById(R.id.cardViewIconSelectItem) as CardView?
        if(useIcon) {
            // The non-null assertion makes init throw if the inflated layout lacks the chosen
            // card.
            selectableCardView = iconSelectCard!!
            textSelectCard?.visibility = View.GONE
            iconSelectCard?.visibility = View.VISIBLE
        } else {
            selectableCardView = textSelectCard!!
            textSelectCard?.visibility = View.VISIBLE
            iconSelectCard?.visibility = View.GONE
        }
        // The list gets a vertical LinearLayoutManager. The assertion throws if the layout has no
        // RecyclerView.
        listItems = inflate.findViewById<RecyclerView>(R.id.recyclerViewListItems)!!.apply { layoutManager = LinearLayoutManager(context) }
        zoneLayout = inflate.findViewById(R.id.cardViewZoneLayoutPortrait) as CardView?
        triangleImage = inflate.findViewById(R.id.imageViewTriangle) as ImageView?
        noItemsTextView = inflate.findViewById(R.id.no_items_text_view) as TextView?
        // Set RecyclerView of sub views
        recyclerView = listItems

        // Only an INVISIBLE zone is opened by a click; VISIBLE or GONE leads to hiding. If no zone
        // view was found, the click calls hide, and applyVisibility ignores it.
        selectableCardView.apply {
            setOnClickListener {
                val zoneVisibility : Int? = zoneLayout?.visibility
                if(zoneVisibility != null && zoneVisibility == View.INVISIBLE) {// is drop down list not visible
                    onShowOptionsClickedFunction?.also { it() }
                    applyVisibility(true) // Show
                } else { // Hide drop down list
                    applyVisibility(false);
                }
            }
        }
    }

    companion object
}

/*
 * Base list adapter that can reserve one leading header row before a collection of items. Adapter
 * positions are shifted by the header count, so position 0 is the header when it is shown and item
 * i sits at i + 1.
 */
package ui

import android.content.Context
import android.widget.BaseAdapter

abstract class CollectionAdapter(
        protected val context: Context,
        val items: Collection<Any?>?,
        private val showHeader: Boolean) : BaseAdapter() {

    private var headerCount: Int = if (showHeader) 1 else 0

    // convert from adapter position to array position
    protected fun getItemAt(position: Int): Any? {
        return if (position < headerCount || items == null) null else items.elementAt(position - headerCount)
    }

    // get adapter position of item
    fun indexOfItem(item: Any?): Int {
        // With a header, the item at collection index 2 maps to adapter position 3.
        return headerCount + (items?.indexOf(item) ?: 0)
    }

    /**
     * Removes the header row for good and refreshes the list, shifting every item up one position.
     */
    fun hideHeader() {
        headerCount = 0
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return headerCount + (items?.size ?: 0)
    }

    override fun getItemId(position: Int): Long {
        // The header row, when present, gets id -1.
        return (position - headerCount).toLong()
    }

    companion object {

    }
}

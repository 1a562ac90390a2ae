/*
 * Builds and shows a popup menu from a menu resource, removes unwanted items, forces and tints the
 * item icons, and routes clicks to a listener that receives the item id. showMenu only attaches
 * buildMenu to the anchor view's click, so a new PopupMenu is built on every click.
 */
package app.calendar

import android.graphics.PorterDuff
import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.gartaro.arcolis.R

/**
 * Receives the clicked item's id; its Boolean becomes the popup click listener's return value,
 * where true means the click was handled.
 */
typealias SelectItemListener = (Int) -> Boolean

object PopupMenuHelper {

    private fun invokeItemListener(listenerFunction: SelectItemListener, item: MenuItem): Boolean {
        val itemId = item.itemId
        return listenerFunction(itemId)
    }

    fun buildMenu(@MenuRes menuResId: Int,
                  hiddenMenuIds: Collection<Int>?,
                  anchorView: View,
                  listenerFunction: SelectItemListener) {
        val context = anchorView.context
        val menu = PopupMenu(context, anchorView)
        menu.setOnMenuItemClickListener {
            val result = invokeItemListener(listenerFunction, it)
            result
        }
        menu.inflate(menuResId)
        // Runs after inflate so the ids already exist in the menu; a null collection hides
        // nothing.
        hiddenMenuIds?.forEach { id -> menu.menu.removeItem(id) }

        // Any failure below is only printed; the finally block still runs menu.show(), so icon
        // styling never blocks it.
        try {
            // The popup helper is not exposed: reflection forces the item icons to be shown
            val e = PopupMenu::class.java.getDeclaredField("mPopup")
            // The private field must be made accessible before get; if the field or method is
            // absent, reflection throws and the outer catch skips all icon work.
            e.isAccessible = true
            val menuPopupHelper = e.get(menu)

            menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java).invoke(menuPopupHelper, true)

            // Tint every item icon until the menu runs out of items
            var index = 0
            var done = false
            // Walks indices until getItem throws, so a menu with 3 items tints indices 0 to 2 and
            // stops when index 3 throws IndexOutOfBoundsException.
            while (!done) {
                try {
                    val menuItem = menu.menu.getItem(index++)
                    // mutate() gives this item its own drawable state, so the accent filter does
                    // not tint other users of the same icon resource.
                    menuItem?.icon?.mutate()?.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent),
                            PorterDuff.Mode.SRC_ATOP)
                } catch (ex: IndexOutOfBoundsException) {
                    done = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            menu.show()
        }
    }

    fun showMenu(@MenuRes menuResId: Int,
                 hiddenMenuIds: Collection<Int>? = null,
                 anchorView: View,
                 listenerFunction: SelectItemListener) {
        anchorView.setOnClickListener { buildMenu(menuResId, hiddenMenuIds, anchorView,
                listenerFunction) }
    }

}

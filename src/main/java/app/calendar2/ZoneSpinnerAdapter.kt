/*
 * Supplies a zone list to a spinner, showing each zone by name and using the zone's id as the item
 * id.
 */
package app.calendar2

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.project.Zone
import ui.SpinnerValueAdapter

class ZoneSpinnerAdapter(context: Context, private val zoneList: List<Zone>) : SpinnerValueAdapter(context, gravity = Gravity.START) {

    override fun getCount(): Int {
        return zoneList.size
    }

    override fun getItem(index: Int): Any {
        return zoneList[index]
    }

    override fun getItemId(index: Int): Long {
        return zoneList[index].id
    }

    override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View {
        // Each row shows only the zone name, in a text view built by createTextView from
        // convertView.
        val zone = getItem(index) as Zone
        val view = createTextView(convertView)
        view.text = zone.name
        return view
    }
}

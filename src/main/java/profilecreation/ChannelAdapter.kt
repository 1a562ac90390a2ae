package profilecreation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.arcolis.R
import lighting.ssl.LightChannel
import swipe.SwipeListener
import java.util.Collections

/**
 * The channels of a fixture profile being created, one row each with the channel's icon and name.
 * A swiped row is removed from [channels]; a dragged row moves within it.
 *
 * @param onChannelRemoved told the position and channel of a swiped row before it is removed
 */
class ChannelAdapter(
    private val channels: ArrayList<LightChannel>,
    private val onChannelRemoved: (Int, LightChannel) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>(), SwipeListener {

    class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.channel_icon_image_view)!!
        val nameView: TextView = view.findViewById(R.id.channel_name_text_view)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
        ChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_channel, parent, false))

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        // A preset channel's value is its icon's drawable id.
        if (channel.value > 0) holder.iconView.setImageResource(channel.value) else holder.iconView.setImageDrawable(null)
        holder.nameView.text = channel.name
    }

    override fun getItemCount(): Int = channels.size

    override fun onItemSwiped(position: Int) {
        if (position !in channels.indices) return
        onChannelRemoved(position, channels[position])
        channels.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition !in channels.indices || toPosition !in channels.indices) return
        // The same adjacent swaps as the names list of the dialog, so both keep one order.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) Collections.swap(channels, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1) Collections.swap(channels, i, i - 1)
        }
        notifyItemMoved(fromPosition, toPosition)
    }
}

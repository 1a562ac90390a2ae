/*
 * Renders a list of devices as rows and marks at most one device as pending and one as connected,
 * keyed by UID rather than by position. The set-methods and removeDevice change the two UID fields
 * and then redraw every row. bind works out each row's state from those fields and sets the
 * colours, spinner and icons to match. Taps on a row or its info icon go to the two constructor
 * callbacks, carrying the device most recently bound to that row.
 */
package app.devices

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceInfo
import com.gartaro.arcolis.R

/**
 * The owner supplies two callbacks: a tap on a row calls onDeviceSelectedFunction, and a tap on
 * the info icon calls onDisplayDeviceInfoView with the tapped view.
 */
class DeviceAdapter(

    devices: Collection<DeviceInfo>,

    val onDeviceSelectedFunction : (DeviceInfo) -> Unit,

    val onDisplayDeviceInfoView : (View, DeviceInfo) -> Unit

) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>()
{

    //region Constants
    enum class ConnectionState
    {
        // Never stored: bind works it out again for each row from the two UID fields.
        STATE_DISCONNECTED,
        STATE_PENDING,
        STATE_CONNECTED
    }
    //endregion

    //region Fields
    var devices: Collection<DeviceInfo> = devices
        private set
    /**
     * UID of the row shown with a spinner; it is set both while connecting and while
     * disconnecting.
     */
    var connectingDeviceUid: String? = null
        private set
    /**
     * UID of the row drawn with the connected colours; it is null when no device is connected.
     */
    var connectedDeviceUid: String? = null
        private set
    //endregion

    //region Public methods
    fun setConnectingDevice(connectingDeviceUID: String)
    {
        // Clearing the connected UID removes the highlight of the previously connected device
        // while the new one is pending.
        connectingDeviceUid = connectingDeviceUID
        connectedDeviceUid = null
        notifyDataSetChanged()
    }

    fun setConnectedDevice(connectedDeviceUID: String)
    {
        // The pending mark is only dropped when the device that connected is the same one; a
        // different pending device keeps its spinner.
        if( connectingDeviceUid == connectedDeviceUID )
        {
            connectingDeviceUid = null
        }
        connectedDeviceUid = connectedDeviceUID
        notifyDataSetChanged()
    }

    fun setDisconnectingDevice(disconnectingDeviceUID: String)
    {
        // A disconnecting device is shown as pending, and the connected highlight goes at once.
        connectingDeviceUid = disconnectingDeviceUID
        connectedDeviceUid = null
        notifyDataSetChanged()
    }

    fun removeDevice(deviceUid: String?)
    {
        // A null UID means an unknown device, so both marks are cleared.
        if (deviceUid != null)
        {
            // Kotlin's String?.equals is null-aware, so a null field just compares unequal here.
            if (connectingDeviceUid.equals(deviceUid))
            {
                connectingDeviceUid = null
            }
            if (connectedDeviceUid.equals(deviceUid))
            {
                connectedDeviceUid = null
            }
        }
        else
        {
            connectingDeviceUid = null
            connectedDeviceUid = null
        }
        // Any row may depend on the changed UIDs, so the whole list is redrawn rather than one
        // position.
        notifyDataSetChanged()
    }
    //endregion

    //region RecyclerView.Adapter overrides
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int)
    {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder
    {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return DeviceViewHolder( LayoutInflater.from(parent.context).inflate( R.layout.item_xhl_device, parent, false ))
    }

    override fun getItemCount(): Int
    {
        return devices.size
    }
    //endregion

    //region ViewHolder
    inner class DeviceViewHolder( view: View ) : RecyclerView.ViewHolder( view )
    {
        //region Fields
        private val textView: TextView                  = view.findViewById( R.id.textview_xhl_device )!!
        private val imageViewDeviceInfo: ImageView      = view.findViewById( R.id.imageview_device_info )!!
        private val progressBarConnecting: ProgressBar  = view.findViewById( R.id.progress_bar_connecting )!!
        private val imageViewDevice: ImageView          = view.findViewById( R.id.image_view_xhl_device )!!
        private val layoutItem : View                   = view.findViewById( R.id.layout_xhl_device_item )!!

        /**
         * Set by every bind before the click listeners are attached, so a reused holder reports
         * its newest device.
         */
        lateinit var aDevice : DeviceInfo
        //endregion

        //region Public methods
        fun bind( position : Int )
        {
            // elementAt on a Collection walks its iteration order, so row positions follow that
            // order.
            val device = devices.elementAt( position )
            aDevice = device
            val uid = device.uid
            val title: String = device.serial + " (" + device.name + ")"
            textView.text = title

            // The branches are checked in order, so if one UID were in both fields the row would
            // show as pending; a null field never matches a real UID.
            val connectionState: ConnectionState =
                when( uid )
                {
                    connectingDeviceUid -> {
                        ConnectionState.STATE_PENDING
                    }
                    connectedDeviceUid -> {
                        ConnectionState.STATE_CONNECTED
                    }
                    else -> {
                        ConnectionState.STATE_DISCONNECTED
                    }
                }

            val context = itemView.context

            val titleColor: Int = ContextCompat.getColor(
                context,
                if( connectionState == ConnectionState.STATE_CONNECTED )
                    android.R.color.white
                else
                    android.R.color.black
            )

            textView.setTextColor( titleColor )

            // The info icon is hidden while a connection is pending
            imageViewDeviceInfo.visibility = when( connectionState )
            {
                ConnectionState.STATE_PENDING ->
                {
                    View.INVISIBLE
                }
                else ->
                {
                    View.VISIBLE
                }
            }

            // GONE frees the spinner's space, while the info icon above keeps its slot with
            // INVISIBLE.
            progressBarConnecting.visibility =
                if( connectionState == ConnectionState.STATE_PENDING )
                    View.VISIBLE
                else
                    View.GONE

            // Only the connected state gets its own status colour; pending and disconnected rows
            // share one.
            val colorFilterResId =
                if( connectionState == ConnectionState.STATE_CONNECTED )
                    R.color.device_status_connected
                else
                    R.color.device_status_disconnected

            val colorFilter = ContextCompat.getColor(context, colorFilterResId )

            imageViewDevice.setColorFilter(colorFilter)

            // Only the connected row gets a background, which is why its title switches to white
            // above.
            val backgroundColor = ContextCompat.getColor(
                context,
                if( connectionState == ConnectionState.STATE_CONNECTED )
                    R.color.navigation_item_selected_background
                else
                    android.R.color.transparent
            )

            layoutItem.setBackgroundColor( backgroundColor )

            // The info icon is dark grey when disconnected and white otherwise; in the pending
            // state it is hidden anyway.
            val deviceInfoImageTint =
                if( connectionState == ConnectionState.STATE_DISCONNECTED )
                    R.color.dark_grey_l
                else
                    android.R.color.white

            imageViewDeviceInfo.setColorFilter(
                ContextCompat.getColor( context, deviceInfoImageTint ),
                    PorterDuff.Mode.SRC_IN
            )

            // Listeners are replaced on each bind and pass this holder, whose aDevice holds the
            // device to report.
            imageViewDeviceInfo.setOnClickListener { view -> handleInfoClick( this@DeviceAdapter, this, view ) }
            layoutItem.setOnClickListener { view -> handleItemClick( this@DeviceAdapter, this, view ) }
        }
        //endregion

        //region View click handlers
        private fun handleInfoClick(
            deviceAdapter: DeviceAdapter,
            viewHolder: DeviceViewHolder,
            view: View )
        {
            deviceAdapter.onDisplayDeviceInfoView( view, viewHolder.aDevice )
        }

        private fun handleItemClick(
            adapter: DeviceAdapter,
            viewHolder: DeviceViewHolder,
            view: View )
        {
            adapter.onDeviceSelectedFunction( viewHolder.aDevice )
        }
        //endregion
    }
    //endregion
}

/*
 * Connection kinds of a device, each mapped to a string resource for its label.
 */
package app.device

import android.content.Context

import com.gartaro.arcolis.R

enum class ConnectionType(
	private val resId: Int
)
{
	UNKNOWN(R.string.Unknown),
	USB(R.string.USB),
	NETWORK(R.string.Network);

	fun getLabel(context : Context) = context.getString(resId)
}

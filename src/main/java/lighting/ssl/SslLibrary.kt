package lighting.ssl

import android.os.Parcel
import android.os.Parcelable

/**
 * Equality ignores id and name; only the channel lists, compared pairwise, decide it.
 */
data class SslLibrary(
    var id: Long = -1L,
    val name: String = "Undefined",
    val channelList: ArrayList<LightChannel> = arrayListOf()
) : Parcelable {

    fun addChannel(channel: LightChannel) {
        channelList.add(channel)
    }

    /**
     * The check is order-sensitive and uses LightChannel's loose equals. Two lists that share a
     * presetIndex at each position match even if their types differ.
     */
    fun hasSameChannels(otherSSLChannelList: ArrayList<LightChannel>): Boolean {
        if (otherSSLChannelList.size == channelCount) {
            var matches = true
            channelList.forEachIndexed { index, channel ->
                if (channel != otherSSLChannelList[index]) {
                    matches = false
                }
            }
            return matches
        } else {
            return false
        }
    }

    override fun describeContents(): Int = 0

    // Libraries are equal when their channels match pairwise
    override fun equals(other: Any?): Boolean =
        other is SslLibrary && hasSameChannels(other.channelList)

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeInt(channelList.size)
        channelList.forEach {
            it.writeToParcel(out, flags)
        }
    }

    val channelCount: Int
        get() = channelList.size

    val presetIndices: ArrayList<Int>
        get() =
            ArrayList<Int>().apply { channelList.forEach { add(it.presetIndex) } }

    val hasDimmer: Boolean
        get() {
            // Type 7 is both the Dimmer preset's type and the default channel type.
            return channelList.any { it.channelType == 7 }
        }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<SslLibrary> {
                override fun createFromParcel(parcel: Parcel): SslLibrary =
                    SslLibrary(parcel)

                override fun newArray(size: Int): Array<SslLibrary?> = arrayOfNulls(size)
            }
    }

    /**
     * Reads id, name, then a count and that many channels, mirroring writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        arrayListOf<LightChannel>().apply {
            repeat(parcel.readInt()) {
                add(LightChannel.CREATOR.createFromParcel(parcel))
            }
        },
    )
}

package lighting.ssl

import android.os.Parcel
import android.os.Parcelable

/**
 * One preset of a channel, written as an SSLPRESET of the profile XML: its type, name and icon,
 * its DMX range and default value, whether it shows the dimmer, its id, the default-preset flag,
 * its colour and its parameter bounds.
 */
class ChannelPreset(
    val type: Int,
    val name: String,
    val icon: String,
    val dmxStart: Short = 0,
    val dmxEnd: Short = 255,
    val dmxDefault: Short = 0,
    val showDimmer: Boolean = false,
    val id: String? = null,
    val defaultPreset: Int = 0,
    val colour: Int = 0,
    val paramMin: Short = 0,
    val paramMax: Short = 0,
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. The id is a 0/1 flag, followed
     * by the string only when the flag is 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().toShort(),
        parcel.readInt().toShort(),
        parcel.readInt().toShort(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt().toShort(),
        parcel.readInt().toShort(),
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(type)
        out.writeString(name)
        out.writeString(icon)
        // Shorts are written as ints; the parcel constructor narrows them back with toShort.
        out.writeInt(dmxStart.toInt())
        out.writeInt(dmxEnd.toInt())
        out.writeInt(dmxDefault.toInt())
        out.writeInt(if (showDimmer) 1 else 0)
        id?.let {
            out.writeInt(1)
            out.writeString(it)
        } ?: out.writeInt(0)
        out.writeInt(defaultPreset)
        out.writeInt(colour)
        out.writeInt(paramMin.toInt())
        out.writeInt(paramMax.toInt())
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<ChannelPreset> {
                override fun createFromParcel(parcel: Parcel): ChannelPreset = ChannelPreset(parcel)

                override fun newArray(size: Int): Array<ChannelPreset?> = arrayOfNulls(size)
            }
    }
}

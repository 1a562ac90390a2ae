/*
 * Models one channel of a light fixture and ten built-in channel presets, indexed 0 to 9, which
 * other code looks up by index or by name. Equality is loose, so getShortName can test any channel
 * against the presets in turn and return the code of the first match. Channels cross a Parcel in a
 * layout that the Parcel constructor and writeToParcel must keep in the same order.
 */
package lighting.ssl

import android.os.Parcel
import android.os.Parcelable
import com.gartaro.arcolis.R
import java.util.Locale
import app.calendar.Factory
import app.calendar.ArgbEvaluator.AttributeEntry

class LightChannel(
    val channelType: Int = 7,
    val name: String = "Dimmer",
    val mode: Int = 0,
    val icon: String = "",
    val minValue: Short = 0,
    val maxValue: Short = 0,
    val defaultValue: Int = 0,
    val lowerBound: Int? = null,
    val upperBound: Int? = null,
    var value: Int = -1,
    val presetIndex: Int = -1,
    val sslPresetList: List<ChannelPreset> = mutableListOf<ChannelPreset>()
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; Kotlin evaluates these
     * arguments left to right, which lets each nullable bound read its presence flag before its
     * value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt().toShort(),
        parcel.readInt().toShort(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        mutableListOf<ChannelPreset>().apply {
            // The preset count comes just before the entries, so a count of 0 gives an empty list.
            repeat(parcel.readInt()) {
                add(ChannelPreset.CREATOR.createFromParcel(parcel))
            }
        }
    )

    // Channels match on preset index, or on type together with both colour bounds
    override fun equals(other: Any?): Boolean {
        if (other is LightChannel) {
            // Two channels both left at the default presetIndex of -1 are equal through the first
            // rule alone, whatever their other fields hold.
            if (presetIndex == other.presetIndex ||
                channelType == other.channelType && lowerBound == other.lowerBound && upperBound == other.upperBound
            ) {
                return true
            }
        }
        return false
    }

    // Either rule can link any two channels through a chain of matches, so no field can safely
    // feed the hash; a constant keeps equal channels on equal hash codes.
    override fun hashCode(): Int = 0

    /**
     * Maps presetIndex to a level from Factory; indices 7 and 8 reuse the cold white and white
     * levels, and any index outside 0 to 8, such as -1 or 9, falls back to white.
     */
    fun getPresetLevel() =
        when (presetIndex) {
            0 -> Factory.red().level()
            1 -> Factory.green().level()
            2 -> Factory.blue().level()
            3 -> Factory.white().level()
            4 -> Factory.coldWhite().level()
            5 -> Factory.warmWhite().level()
            6 -> Factory.amber().level()
            7 -> Factory.coldWhite().level()
            8 -> Factory.white().level()
            else -> Factory.white().level()
        }

    /**
     * Only index 7, the colour temperature preset, gets the warm white level; every other index
     * gets Factory.other().
     */
    fun getDisplayLevel() =
        when (presetIndex) {
            7 -> Factory.warmWhite().level()
            else -> Factory.other().level()
        }

    /**
     * Tests presets in this order with the loose equals and returns the first match. A default
     * channel (type 7, no bounds, index -1) matches the dimmer preset and gives "D"; a type 31
     * channel bounded 0 to 12910591 gives "Cw" whatever its index; a channel with index 4 but type
     * 25 and no bounds already matches red and gives "R".
     */
    fun getShortName() =
        when {
            this == redPreset -> "R"
            this == greenPreset -> "G"
            this == bluePreset -> "B"
            this == whitePreset -> "W"
            this == coldWhitePreset -> "Cw"
            this == warmWhitePreset -> "Ww"
            this == amberPreset -> "A"
            this == colourTemperaturePreset -> "Ct"
            this == dimmerPreset -> "D"
            this == otherPreset -> "O"
            else -> "E"
        }

    /**
     * Each preset is a single shared instance that keeps a drawable resource id in value and its
     * position in presetIndex, the number that fromIndex and getPresetLevel use.
     */
    companion object {
        private val redPreset =
            LightChannel(
                channelType = 25, name = "Red", value = R.drawable.ic_channel_red, presetIndex = 0
            )
        private val greenPreset =
            LightChannel(
                channelType = 26, name = "Green", value = R.drawable.ic_channel_green, presetIndex = 1
            )
        private val bluePreset =
            LightChannel(
                channelType = 27, name = "Blue", value = R.drawable.ic_channel_blue, presetIndex = 2
            )
        /**
         * The white-family presets share type 31 and differ only in their bounds, so under the
         * type-and-bounds rule just the exact bound pair tells them apart.
         */
        private val whitePreset =
            LightChannel(
                channelType = 31,
                name = "White",
                lowerBound = 0,
                upperBound = 16777215,
                value = R.drawable.ic_channel_white,
                presetIndex = 3,
            )
        private val coldWhitePreset =
            LightChannel(
                channelType = 31,
                name = "Cold White",
                lowerBound = 0,
                upperBound = 12910591,
                value = R.drawable.ic_channel_cold_white,
                presetIndex = 4,
            )
        private val warmWhitePreset =
            LightChannel(
                channelType = 31,
                name = "Warm White",
                lowerBound = 0,
                upperBound = 16766607,
                value = R.drawable.ic_channel_warm_white,
                presetIndex = 5,
            )
        private val amberPreset =
            LightChannel(
                channelType = 31,
                name = "Amber",
                lowerBound = 0,
                upperBound = 16751104,
                value = R.drawable.ic_channel_amber,
                presetIndex = 6,
            )
        private val colourTemperaturePreset =
            LightChannel(
                channelType = 31,
                name = "Colour Temperature",
                lowerBound = 5362175,
                upperBound = 16775376,
                value = R.drawable.ic_channel_colour_temperature,
                presetIndex = 7,
            )
        private val dimmerPreset =
            LightChannel(
                channelType = 7, name = "Dimmer", value = R.drawable.ic_channel_dimmer, presetIndex = 8
            )
        /**
         * Other is the fallback of fromName and fromIndex, and the only preset carrying a preset
         * list entry.
         */
        private val otherPreset =
            LightChannel(
                channelType = 0,
                name = "Other",
                value = R.drawable.ic_channel_other,
                presetIndex = 9,
                sslPresetList = arrayListOf(ChannelPreset(0, "Other", "ScanLibrary/icon/Presets/Undef/Undef")),
            )

        fun getRed() = redPreset

        fun getGreen() = greenPreset

        fun getBlue() = bluePreset

        fun getWhite() = whitePreset

        fun getColdWhite() = coldWhitePreset

        fun getWarmWhite() = warmWhitePreset

        fun getAmber() = amberPreset

        fun getColourTemperature() = colourTemperaturePreset

        fun getDimmer() = dimmerPreset

        fun getOther() = otherPreset

        /**
         * Lowercases both sides with the default locale, so matching ignores case; a null or
         * unknown name yields Other, and "Temperature" is accepted as well as "Colour
         * Temperature".
         */
        fun fromName(name: String?) =
            when (name?.lowercase(Locale.getDefault())) {
                "Red".lowercase(Locale.getDefault()) -> getRed()
                "Green".lowercase(Locale.getDefault()) -> getGreen()
                "Blue".lowercase(Locale.getDefault()) -> getBlue()
                "White".lowercase(Locale.getDefault()) -> getWhite()
                "Cold White".lowercase(Locale.getDefault()) -> getColdWhite()
                "Warm White".lowercase(Locale.getDefault()) -> getWarmWhite()
                "Amber".lowercase(Locale.getDefault()) -> getAmber()
                "Colour Temperature".lowercase(Locale.getDefault()),
                "Temperature".lowercase(Locale.getDefault()) -> getColourTemperature()
                "Dimmer".lowercase(Locale.getDefault()) -> getDimmer()
                else -> getOther()
            }

        /**
         * Indices 0 to 8 pick their presets; any other value, including 9, negatives and larger
         * numbers, yields Other.
         */
        fun fromIndex(index: Int) =
            when (index) {
                0 -> getRed()
                1 -> getGreen()
                2 -> getBlue()
                3 -> getWhite()
                4 -> getColdWhite()
                5 -> getWarmWhite()
                6 -> getAmber()
                7 -> getColourTemperature()
                8 -> getDimmer()
                else -> getOther()
            }

        /**
         * Uses the same 0 to 8 numbering as fromIndex but returns null for everything else, so
         * Other at index 9 has no entry here.
         */
        fun toChannelType(index: Int) =
            when (index) {
                0 -> AttributeEntry.RED
                1 -> AttributeEntry.GREEN
                2 -> AttributeEntry.BLUE
                3 -> AttributeEntry.WHITE
                4 -> AttributeEntry.COLD_WHITE
                5 -> AttributeEntry.WARM_WHITE
                6 -> AttributeEntry.AMBER
                7 -> AttributeEntry.COLOUR_TEMPERATURE
                8 -> AttributeEntry.DIMMER
                else -> null
            }

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by that name.
         */
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<LightChannel> {
                override fun createFromParcel(parcel: Parcel): LightChannel = LightChannel(parcel)

                override fun newArray(size: Int): Array<LightChannel?> = arrayOfNulls(size)
            }
    }

    override fun describeContents(): Int = 0

    /**
     * Must stay in step with the Parcel constructor; the short limits are widened and written as
     * Int.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(channelType)
        out.writeString(name)
        out.writeInt(mode)
        out.writeString(icon)
        out.writeInt(minValue.toInt())
        out.writeInt(maxValue.toInt())
        out.writeInt(defaultValue)
        // Each nullable bound is written as a flag, 1 then the value or a lone 0, so a null bound
        // takes one Int and a set bound two.
        lowerBound?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        upperBound?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: out.writeInt(0)
        out.writeInt(value)
        out.writeInt(presetIndex)
        // The count goes first so the reader knows how many presets to rebuild.
        out.writeInt(sslPresetList.size)
        sslPresetList.forEach {
            it.writeToParcel(out, flags)
        }
    }
}

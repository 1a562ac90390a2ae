package app.project

import android.graphics.Color
import app.calendar.ArgbEvaluator
import app.calendar.MathUtils

/**
 * Each value is a packed ARGB int. The literals are negative because the alpha byte has its top
 * bit set.
 */
enum class ZoneColour(val argb: Int) {
    GLOBAL(-0xaaaaab),
    ZONE_1(-0xd62e2f),
    ZONE_2(-0x6dce),
    ZONE_3(-0x11ce),
    ZONE_4(-0x330d),
    ZONE_5(-0x7e3b87),
    ZONE_6(-0x615001),
    ZONE_7(-0x172247),
    ZONE_8(-0x50dedf),
    ZONE_9(-0xd5b52a),
    ZONE_10(-0xe294ec),
    ZONE_11(-0x7db6e8),
    ZONE_12(-0x80d941);

    companion object {

        /**
         * The default colour.
         */
        private val defaultColour = GLOBAL

        /**
         * The default colour index.
         */
        private val defaultIndex = defaultColour.ordinal

        /**
         * The last colour in the enum
         */
        private val lastColour = ZONE_12

        /**
         * The last colour index in the enum
         */
        private val lastIndex = lastColour.ordinal

        /**
         * @return a list of all zone colours
         */
        fun getAll(): MutableList<ZoneColour> {
            return values().toMutableList()
        }

        fun getDefault(): ZoneColour = defaultColour

        /**
         * Get the colour from the enum index. An index below the range returns the default
         * colour, an index above it returns the fallback colour.
         * @param index - the colour index
         * @return the corresponding colour value
         */
        fun fromIndex(index: Int): ZoneColour {
            // Out-of-range indexes never throw. Negative gives GLOBAL, and anything past ZONE_12
            // gives the fallback.
            return when {
                index < defaultIndex -> defaultColour
                index > lastIndex -> fallback()
                else -> values()[index]
            }
        }

        /**
         * @param searchColourHexString - the hex colour value
         * @return the zone colour from the hex value otherwise the fallback colour.
         */
        fun fromHex(searchColourHexString: String): ZoneColour {
            try {
                // Any parse or lookup exception is swallowed and ends in fallback().
                val searchColour = ArgbEvaluator.parseArgb(searchColourHexString)
                val red: Int = Color.red(searchColour)
                val green: Int = Color.green(searchColour)
                val blue: Int = Color.blue(searchColour)
                var closest: ZoneColour? = null
                var closeness = 0
                for (colour in values()) {
                    val colourRed: Int = Color.red(colour.argb)
                    val colourGreen: Int = Color.green(colour.argb)
                    val colourBlue: Int = Color.blue(colour.argb)
                    // Red, green and blue distance are summed and alpha is ignored. For example,
                    // differences of 5, 0 and 10 give 15. Because the test is strict, a tie keeps
                    // the earlier constant.
                    val distance = MathUtils.absDiff(colourRed, red) + MathUtils.absDiff(colourGreen, green) + MathUtils.absDiff(colourBlue, blue)
                    if (closest == null || distance < closeness) {
                        closest = colour
                        closeness = distance
                    }
                }
                // closest is set on the first iteration, so a parsed string always returns here.
                if (closest != null) {
                    return closest
                }
            } catch (e: Exception) {
            }
            return fallback()
        }

        /**
         * @return the fall back item.
         */
        fun fallback(): ZoneColour {
            return lastColour
        }
    }
}

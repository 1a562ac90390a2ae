/*
 * Converts between flat zero-based slot addresses and universe/channel pairs, where the universe
 * is one-based and the channel is zero-based: address = (universe − 1) × DMX512_VALUE_LENGTH +
 * channel. The address range runs from toAddress(1, 0) = 0 up to channel 511 of universe 2, and
 * getAddressCount gives the allocator the size of its slot array.
 */
package dmx.address

import app.dmx512.DMX512_VALUE_LENGTH

object DmxAddress {
    private val minUniverse: Int = toOneBased(0)
    private val maxUniverse: Int =
        toOneBased(511)
    private val minAddress: Int = toAddress(1, 0)
    private val maxAddress: Int = toAddress(2, 511)
    private val addressCount: Int = maxAddress - minAddress + 1

    fun toZeroBased(universe: Int): Int {
        return universe - 1
    }

    fun toOneBased(universe: Int): Int {
        return universe + 1
    }

    fun getMaxUniverse(): Int {
        return this.maxUniverse
    }

    fun getMaxAddress(): Int {
        return this.maxAddress
    }

    fun getMinAddress(): Int {
        return this.minAddress
    }

    /**
     * The channel is shown one-based and padded to three digits, so address 0 formats as "1:001".
     */
    fun formatAddress(address: Int): String {
        return String.format(
            "%d:%03d",
            getUniverse(address),
            getChannelNumber(address)
        )
    }

    fun getUniverse(address: Int): Int {
        // Integer division gives the zero-based universe and one is added, so addresses 0 up to
        // DMX512_VALUE_LENGTH − 1 all map to universe 1.
        return toOneBased(address / DMX512_VALUE_LENGTH)
    }

    fun getChannelNumber(address: Int): Int {
        return toOneBased(channelOf(address))
    }

    fun toAddress(universe: Int, zeroIndexedAddress: Int = 0): Int {
        return (toZeroBased(universe) * DMX512_VALUE_LENGTH) + zeroIndexedAddress
    }

    fun getAddressCount(): Int {
        return this.addressCount
    }

    fun isSpecialUniverse(universe: Int): Boolean {
        return universe in 1..2
    }

    /**
     * Takes a zero-based universe, unlike toAddress, so firstAddressOfUniverse(0) equals
     * toAddress(1) = 0.
     */
    fun firstAddressOfUniverse(universe: Int): Int {
        return toAddress(toOneBased(universe))
    }

    /**
     * Gives the first address of the universe after the one that holds address; fitsAt jumps here
     * when a fixture would straddle a boundary.
     */
    fun nextUniverseStart(address: Int): Int {
        return toAddress(getUniverse(address) + 1)
    }

    fun channelOf(address: Int): Int {
        return address % DMX512_VALUE_LENGTH
    }

    fun isValidChannel(channel: Int): Boolean {
        return channel in 0..511
    }
}

/*
 * Wraps a flat integer DMX address so callers can compare addresses, measure distance between them
 * and group them by block, with the arithmetic done in DmxAddressing and Interpolator2.
 */
package app.dmx512

import app.support.Interpolator2

class DmxAddress(private val address: Int) {

    fun distanceTo(otherAddress: DmxAddress) =
        Interpolator2.distance(address, otherAddress.address)

    fun offset() = DmxAddressing.offsetOf(address)

    fun getValue() = address

    fun block() = DmxAddressing.blockOf(address)

    fun sameBlockAs(otherAddress: DmxAddress) =
        DmxAddressing.inSameBlock(address, otherAddress.address)

    /**
     * Equality and hashCode rest only on the flat address, so two instances built through
     * of(block, offset) with the same values match in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        var equal = false
        if (other is DmxAddress) {
            equal = other.address == address
        }
        return equal
    }

    override fun hashCode() = address

    override fun toString() = DmxAddressing.format2(address)

    companion object {

        fun of(block: Int, offset: Int) =
            DmxAddress(DmxAddressing.toAddress(block, offset))
    }
}

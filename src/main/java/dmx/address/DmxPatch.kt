/*
 * Stores a DMX address as a one-based universe and a zero-based channel, converting to and from
 * flat addresses through DmxAddress. Equality and hashing use both fields. The description and the
 * label format the channel one-based, while toString prints the raw values, so DmxPatch(1, 0)
 * shows as "1:001" versus "1 : 0".
 */
package dmx.address

import lighting.patch.Patch
import lighting.patch.Protocol

class DmxPatch : Patch {
    private var universe: Int
    private var channel: Int

    constructor(address: Int) : this(DmxAddress.getUniverse(address), DmxAddress.channelOf(address))

    constructor(universe: Int, channel: Int) : super(Protocol.DMX512) {
        this.universe = universe
        this.channel = channel
    }

    fun getChannel(): Int {
        return this.channel
    }

    fun getUniverse(): Int {
        return this.universe
    }

    fun getAddress(): Int {
        return DmxAddress.toAddress(this.universe, this.channel)
    }

    /**
     * Changes otherPatch in place and returns it, taking the minimum universe and the minimum
     * channel separately, so merging (1, 5) with (2, 3) gives (1, 3).
     */
    override fun merge(otherPatch: Patch): Patch? {
        if (otherPatch !is DmxPatch) {
            return null
        }

        otherPatch.universe = minOf(this.universe, otherPatch.universe)
        otherPatch.channel = minOf(this.channel, otherPatch.channel)

        return otherPatch
    }

    override fun copy(): Patch {
        return DmxPatch(this.universe, this.channel)
    }

    override fun equals(other: Any?): Boolean {
        return (other is DmxPatch) && (other.universe == this.universe) && (other.channel == this.channel)
    }

    override fun hashCode(): Int {
        return (this.universe * 31) + this.channel
    }

    override fun toString(): String {
        return "${this.universe} : ${this.channel}"
    }

    override fun getDescription(): String {
        return this.protocolName() + " " + DmxAddress.formatAddress(this.getAddress())
    }

    override fun getAddressLabel(): String {
        return DmxAddress.formatAddress(this.getAddress())
    }

    companion object
}

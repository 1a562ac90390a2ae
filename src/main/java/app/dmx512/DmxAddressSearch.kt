package app.dmx512

/**
 * Finds the address nearest to [soughtAddress], optionally only among those in its block.
 */
fun Collection<DmxAddress>.findClosest(soughtAddress: DmxAddress, inSameBlock: Boolean): DmxAddress? {
    // Stays null for an empty collection, or when inSameBlock is set and no address shares the
    // sought block.
    var online: DmxAddress? = null
    if (isNotEmpty()) {
        forEach { address ->
            if ((address.sameBlockAs(soughtAddress) || !inSameBlock) &&
                ((online == null) || (address.distanceTo(soughtAddress) < online!!.distanceTo(soughtAddress)))
            ) {
                online = address
            }
        }
    }
    return online
}

package app.project

/**
 * Map the list of zones to a list if colours.
 */
fun Collection<Zone>.toColourList(): ArrayList<ZoneColour> {
    return mapTo(ArrayList(size)) { zone -> zone.colour }
}

/**
 * Finds the index of the first matching item in a collection.
 */
fun Collection<Zone>.indexOfZone(zone: Zone?): Int {
    // Matches by id and returns 0, not -1, when zone is null or absent, so callers land on the
    // first zone.
    forEachIndexed { index, z ->
        if (zone != null && z.id == zone.id) {
            return index
        }
    }
    return 0
}

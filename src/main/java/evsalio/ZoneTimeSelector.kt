package evsalio

import app.project.Zone

/** Maps a zone to its id. */
object ZoneTimeSelector : (Zone) -> Long? {
    /**
     * The nullable id is returned as is, with no default substituted.
     */
    override fun invoke(zone: Zone): Long? = zone.id
}

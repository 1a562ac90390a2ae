/*
 * Base type for per-protocol patch strategies, each one parcelable and tied to a single Protocol.
 * The companion builds a fresh list of strategies on every call, here holding only a
 * DmxFixturePatch. hasConflict asks each strategy in turn and returns true at the first conflict,
 * or false if none reports one.
 */
package lighting.patch

import android.content.res.Resources
import android.os.Parcelable
import app.project.Fixture
import dmx.address.DmxFixturePatch

abstract class FixturePatch(val protocol: Protocol) : Parcelable {
    fun getProtocolName(resources: Resources): String {
        return this.protocol.getDisplayName(resources)
    }

    /**
     * In DmxFixturePatch.validate, CURRENTLY_NOT_POSSIBLE means the fixtures would fit only if no
     * other fixture were patched.
     */
    enum class PatchStatus {
        PATCHABLE,
        CURRENTLY_NOT_POSSIBLE,
        IMPOSSIBLE,
    }

    abstract fun conflicts(allFixtures: Collection<Fixture>, selectedFixtures: Collection<Fixture>): Boolean
    abstract fun validate(
        existingFixtures: Collection<Fixture>,
        fixtureCount: Int,
        fixtureFootprint: Int,
    ): PatchStatus

    abstract fun findAvailableAddresses(
        existingFixtures: Collection<Fixture>,
        fixtureCount: Int,
        fixtureFootprint: Int,
    ): Collection<Patch>

    companion object {
        fun getAllTypes(): ArrayList<FixturePatch> {
            val list = ArrayList<FixturePatch>()

            list.add(DmxFixturePatch())

            return list
        }

        fun hasConflict(
            allFixtures: Collection<Fixture>,
            selectedFixtures: Collection<Fixture>,
        ): Boolean {
            for (other in getAllTypes()) {
                if (other.conflicts(allFixtures, selectedFixtures))
                    return true
            }

            return false
        }
    }
}

/*
 * Implements DMX512 patching by building an AddressAllocator slot map from the fixtures that
 * already hold a DmxPatch, then searching that map for start slots. conflicts, validate and
 * findAvailableAddresses each begin with allocate, which marks each DMX-patched fixture's
 * footprint as USED_SPECIAL when the fixture is in the special collection and USED_NORMAL
 * otherwise. Placement packs fixtures back to back from a start slot. A fixture that would
 * straddle a universe boundary moves to the next universe's first channel, but the first fixture
 * must fit at the start slot itself.
 */
package dmx.address

import android.os.Parcel
import android.os.Parcelable
import app.project.Fixture
import kotlin.math.min
import lighting.patch.FixturePatch
import lighting.patch.FixturePatch.PatchStatus
import lighting.patch.Patch
import lighting.patch.Protocol

class DmxFixturePatch : FixturePatch(Protocol.DMX512) {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes one marker int that PatchCreator.createFromParcel reads back, so the two must stay in
     * step.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    /**
     * The selected fixtures are allocated as special, so their own slots count as free when the
     * search runs with normals = true. The result is true once one start slot is found where all
     * selected fixtures, in iteration order, fit on unused or special slots.
     */
    override fun conflicts(
        allFixtures: Collection<Fixture>,
        selectedFixtures: Collection<Fixture>,
    ): Boolean {
        return !allocate(
            allFixtures,
            selectedFixtures,
        ).findFreeStarts(selectedFixtures, normals = true, first = true).isEmpty()
    }

    override fun validate(
        existingFixtures: Collection<Fixture>,
        fixtureCount: Int,
        fixtureFootprint: Int,
    ): PatchStatus {
        val addresses = allocate(existingFixtures)

        // Tries the current layout first and then an empty allocator: fitting only into the empty
        // one gives CURRENTLY_NOT_POSSIBLE, and fitting into neither gives IMPOSSIBLE.
        return if (addresses.canFit(fixtureCount, fixtureFootprint)) {
            PatchStatus.PATCHABLE
        } else if (AddressAllocator().canFit(fixtureCount, fixtureFootprint)) {
            PatchStatus.CURRENTLY_NOT_POSSIBLE
        } else {
            PatchStatus.IMPOSSIBLE
        }
    }

    override fun findAvailableAddresses(
        existingFixtures: Collection<Fixture>,
        fixtureCount: Int,
        fixtureFootprint: Int
    ): Collection<Patch> {
        return allocate(existingFixtures).findPatchAddresses(fixtureCount, fixtureFootprint)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DmxFixturePatch> = PatchCreator()

        /**
         * Returns the highest exclusive end address over DMX-patched fixtures; for example,
         * patches at 0 (footprint 8) and 20 (footprint 4) give 24, and the result is 0 when no
         * fixture has a DmxPatch.
         */
        fun getUsedAddressCount(fixtures: Collection<Fixture>): Int {
            var count = 0

            for (fixture in fixtures) {
                (fixture.getPatch() as? DmxPatch)?.let {
                    val nextFree = it.getAddress() + fixture.getFootprint()

                    if (nextFree > count) {
                        count = nextFree
                    }
                }
            }

            return count
        }

        fun allocate(
            normalFixtures: Collection<Fixture>,
            specialFixtures: Collection<Fixture> = ArrayList(0),
        ): AddressAllocator {
            val addresses = AddressAllocator()

            for (fixture in normalFixtures) {
                fixture.getPatch()?.let {
                    if (it is DmxPatch) {
                        addresses.markUsed(
                            if (specialFixtures.contains(fixture)) {
                                AddressAllocator.SlotUsage.USED_SPECIAL
                            } else {
                                AddressAllocator.SlotUsage.USED_NORMAL
                            },
                            it.getUniverse(),
                            it.getChannel(),
                            fixture.getFootprint(),
                        )
                    }
                }
            }

            return addresses
        }
    }

    /**
     * Holds one SlotUsage per address, all UNUSED until markUsed runs; the search methods only
     * read this shared array.
     */
    class AddressAllocator {
        enum class RangeCheck {
            OK,
            FAIL,
            CROSSES,
        }

        val slots = Array(DmxAddress.getAddressCount()) {
            SlotUsage.UNUSED
        }

        /**
         * Any index outside the array, including a negative one, counts as refusing.
         */
        private fun slotAccepts(slots: Array<SlotUsage>, idx: Int, accept: Boolean): Boolean {
            return slots.getOrNull(idx)?.accepts(accept) ?: false
        }

        /**
         * end is inclusive, so start 10 with size 4 checks slots 10..13. FAIL means the range
         * passes the maximum address or some slot refuses; CROSSES means every slot accepts but
         * start and end fall in different universes.
         */
        private fun checkRange(start: Int, size: Int, accept: Boolean = false): RangeCheck {
            val end = size + start - 1

            if (end > DmxAddress.getMaxAddress()) {
                return RangeCheck.FAIL
            }

            for (i in start..end) {
                if (!slotAccepts(slots, i, accept)) {
                    return RangeCheck.FAIL
                }
            }

            return if (
                DmxAddress.getUniverse(start) == DmxAddress.getUniverse(end)
            ) {
                RangeCheck.OK
            } else {
                RangeCheck.CROSSES
            }
        }

        fun fitsAt(
            startSlot: Int,
            fixtures: Collection<Fixture>? = null,
            fixtureCount: Int? = null,
            fixtureFootprint: Int? = null,
            acceptSpecial: Boolean = false,
            collectPatches: MutableList<Patch>? = null,
        ): Boolean {
            // An explicit fixture collection takes priority over fixtureCount; with neither, count
            // is 0 and any start trivially fits.
            val count = fixtures?.size ?: fixtureCount ?: 0

            if (count < 1) {
                return true
            }

            // The first fixture must fit at startSlot without crossing, so a start just before a
            // boundary is rejected rather than shifted.
            val firstSize = fixtures?.elementAtOrNull(0)?.getFootprint() ?: fixtureFootprint ?: 1

            if (checkRange(startSlot, firstSize, acceptSpecial) != RangeCheck.OK) {
                return false
            }

            var address = startSlot

            for (i in 0 until count) {
                val size = fixtures?.elementAtOrNull(i)?.getFootprint() ?: fixtureFootprint ?: 1

                when (checkRange(address, size, acceptSpecial)) {
                    RangeCheck.CROSSES -> {
                        // With L = DMX512_VALUE_LENGTH, a size-4 fixture at L − 2 would end at L +
                        // 1, so it moves to L and the next fixture starts at L + 4.
                        address = DmxAddress.nextUniverseStart(address)

                        // This recheck uses acceptSpecial, so USED_SPECIAL slots accept it when
                        // acceptSpecial is set.
                        if (checkRange(address, size, acceptSpecial) != RangeCheck.OK) {
                            return false
                        } else {
                            collectPatches?.add(DmxPatch(address))
                        }
                    }

                    RangeCheck.OK -> collectPatches?.add(DmxPatch(address))

                    else -> return false
                }

                // Fixtures are packed back to back, so after a shift the next fixture starts right
                // after the shifted one.
                address += size
            }

            return true
        }

        /**
         * Only UNUSED slots are tried as starts, and special slots are never accepted. The patch
         * list is cleared before each attempt, so it ends up holding only the placement that
         * succeeded.
         */
        private fun findFirstFit(
            fixtureCount: Int,
            fixtureFootprint: Int,
            collectPatches: MutableList<Patch>? = null,
        ): DmxPatch? {
            for (i in slots.indices) {
                if (slots[i] == SlotUsage.UNUSED) {
                    collectPatches?.clear()

                    if (fitsAt(
                            i,
                            fixtureCount = fixtureCount,
                            fixtureFootprint = fixtureFootprint,
                            collectPatches = collectPatches
                        )
                    ) {
                        return DmxPatch(i)
                    }
                }
            }

            return null
        }

        fun canFit(fixtureCount: Int, fixtureFootprint: Int): Boolean {
            return findFirstFit(fixtureCount, fixtureFootprint) != null
        }


        /**
         * With normals set, a start may sit on a USED_SPECIAL slot and the fixtures may overlap
         * special slots; without it, only fully unused runs count. first stops the search at the
         * lowest matching slot.
         */
        fun findFreeStarts(
            fixtures: Collection<Fixture>,
            normals: Boolean = false,
            first: Boolean = false,
        ): HashSet<Int> {
            val starts = HashSet<Int>(slots.size)

            for (i in slots.indices) {
                if (slots[i].accepts(normals)) {
                    if (fitsAt(i, fixtures, acceptSpecial = normals)) {
                        starts.add(i)
                        if (first) {
                            break
                        }
                    }
                }
            }

            return starts
        }

        fun findPatchAddresses(
            fixtureCount: Int,
            fixtureFootprint: Int
        ): Collection<Patch> {
            val addresses = ArrayList<Patch>(fixtureCount)
            // A failed final attempt can leave partial patches in the list, so the list is emptied
            // to signal that nothing fits.
            if (findFirstFit(fixtureCount, fixtureFootprint, addresses) == null) {
                addresses.clear()
            }

            return addresses
        }

        /**
         * Fills footprint slots from the fixture's start address, cut off at the end of the array.
         * The start must lie within the array because fill rejects an index past it. A later call
         * overwrites the usage of overlapping slots.
         */
        fun markUsed(usage: SlotUsage, universe: Int, channel: Int, footprint: Int) {
            val startAddress = DmxAddress.toAddress(universe, channel)

            slots.fill(usage, startAddress, min(startAddress + footprint, slots.size))
        }

        /**
         * @return An array of the same size as [slots] where a position with a
         * value of 'true' means that the corresponding address is used.
         */
        val usedFlags: BooleanArray
            get() = BooleanArray(slots.size) {
                slots[it] != SlotUsage.UNUSED
            }

        /**
         * Decides whether a slot can take a new fixture: USED_SPECIAL slots give way only when the
         * caller passes true, which lets selected fixtures be placed again over their own
         * addresses.
         */
        enum class SlotUsage {
            UNUSED {
                override fun accepts(special: Boolean): Boolean {
                    return true
                }
            },

            USED_NORMAL {
                override fun accepts(special: Boolean): Boolean {
                    return false
                }
            },

            USED_SPECIAL {
                override fun accepts(special: Boolean): Boolean {
                    return special
                }
            },
            ;

            abstract fun accepts(special: Boolean): Boolean
        }
    }

    class PatchCreator : Parcelable.Creator<DmxFixturePatch> {
        override fun createFromParcel(parcel: Parcel): DmxFixturePatch {
            // Reads and discards the marker int; the patch keeps no state, so a fresh instance is
            // returned.
            parcel.readInt()

            return DmxFixturePatch()
        }

        override fun newArray(size: Int): Array<DmxFixturePatch?> {
            return arrayOfNulls(size)
        }

    }
}

/*
 * Finds free start addresses for a fixture with a given channel count. findPatchCandidates first
 * builds a per-address occupancy array from the existing patches. It then widens from the focus
 * address to the unpatched run around it inside its block, and scans that run for windows long
 * enough to hold every channel.
 */
package app.dmx512

import app.support.Logger

object PatchMapper {

    private fun markPatched(maxBlocks: Int, existingPatches: Collection<Patchable>): BooleanArray {
        // One flag per address across all maxBlocks blocks; true means some patch already uses
        // that address.
        val patches = BooleanArray(maxBlocks * DMX512_VALUE_LENGTH)
        existingPatches.forEach { patchable ->
            try {
                patchable.findIfPatched(maxBlocks)?.apply {
                    var index = address
                    repeat(channels) {
                        patches[index++] = true
                    }
                }
            } catch (e: Throwable) {
                Logger.error("DMX512Patcher", "Unable to map patch: $patchable")
            }
        }
        return patches
    }

    // Collects each start address in start..end that has enough consecutive free addresses within one block
    private fun findFreeRanges(
        maxBlocks: Int,
        existingPatches: Collection<Patchable>,
        patches: BooleanArray,
        start: Int,
        end: Int,
        targetBlock: Int?,
        channels: Int,
        collector: ArrayList<DmxAddress>
    ): Collection<DmxAddress> {
        if (start <= end) {
            var startBlock: Int
            var endBlock: Int
            var freeCount = 0
            for (i in start..end) {
                if (patches[i]) {
                    // A patched address breaks the run, so counting restarts from zero.
                    freeCount = 0
                    continue
                }
                freeCount++
                if (freeCount >= channels) {
                    // Once the run reaches channels, the window ends at i and starts at i -
                    // channels + 1. For example, channels 3 with addresses 10 to 13 free yields
                    // starts 10 and 11; a window that crosses a block boundary is dropped.
                    endBlock = DmxAddressing.blockOf(i)
                    startBlock = DmxAddressing.blockOf(i - channels + 1)
                    if (((targetBlock == null) || (startBlock == targetBlock)) && (endBlock == startBlock)) {
                        collector.add(DmxAddress(i - channels + 1))
                    }
                }
            }
        }
        return collector
    }

    // Searches the unpatched run around focusAddress for places where the given channel count fits
    fun findPatchCandidates(
        maxBlocks: Int,
        existingPatches: Collection<Patchable>,
        focusAddress: DmxAddress,
        channels: Int
    ): Collection<DmxAddress> {
        val candidates = arrayListOf<DmxAddress>()
        val patches = markPatched(maxBlocks, existingPatches)
        val address = focusAddress.getValue()
        val blockRange = DmxAddressing.blockRange(focusAddress.block())
        var start = address
        val blockStart = blockRange.first
        // Stops at the block start or at the first patched address, so start becomes the lowest
        // free address contiguous with the focus.
        while ((start > blockStart) && !patches[start - 1]) {
            start--
        }
        var end = address
        val blockEnd = blockRange.second
        while ((end < blockEnd) && !patches[end + 1]) {
            end++
        }
        findFreeRanges(
            maxBlocks,
            existingPatches,
            patches,
            start,
            end,
            focusAddress.block(),
            channels,
            candidates
        )
        return candidates
    }
}

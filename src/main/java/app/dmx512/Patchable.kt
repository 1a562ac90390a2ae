package app.dmx512

/**
 * Something that takes a run of consecutive DMX addresses.
 */
interface Patchable {
    /** The first address of the run, 0-based across all blocks. */
    val address: Int

    /** How many consecutive addresses the run takes. */
    val channels: Int

    /**
     * This patch when its whole run lies within the first maxBlocks blocks, else null.
     */
    fun findIfPatched(maxBlocks: Int): Patchable? =
        takeIf { address >= 0 && channels >= 0 && address + channels <= maxBlocks * DMX512_VALUE_LENGTH }
}

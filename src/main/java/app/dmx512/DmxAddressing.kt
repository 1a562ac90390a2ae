/*
 * Converts between flat addresses and block/offset pairs, where each block holds
 * DMX512_VALUE_LENGTH addresses; blocks and offsets are zero-based here and shown one-based by
 * format2.
 */
package app.dmx512

object DmxAddressing {

    fun offsetOf(address: Int) = address % DMX512_VALUE_LENGTH

    fun displayOffsetOf(address: Int) = offsetOf(address) + 1

    fun blockOf(address: Int) =
        address / DMX512_VALUE_LENGTH

    fun displayBlockOf(address: Int) = blockOf(address) + 1

    fun toAddress(block: Int, offset: Int) = block * DMX512_VALUE_LENGTH + offset

    fun format2(address: Int) =
        String.format("%d : %03d", displayBlockOf(address), displayOffsetOf(address))

    fun blockEnd(block: Int) = toAddress(block, DMX512_VALUE_LENGTH - 1)
    fun blockRange(block: Int) = toAddress(block, 0) to blockEnd(block)

    fun inSameBlock(address1: Int, address2: Int) =
        blockOf(address1) == blockOf(address2)

    /**
     * Checks only the range of a single block, 0 up to DMX512_VALUE_LENGTH - 1.
     */
    fun isValidAddress(address: Int) =
        (address >= 0) && (address < DMX512_VALUE_LENGTH)
}

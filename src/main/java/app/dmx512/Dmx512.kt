package app.dmx512

/**
 * The number of addresses (channel values) in one DMX512 universe, called a block here.
 */
const val DMX512_VALUE_LENGTH = 512

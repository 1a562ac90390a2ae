package app.duration

fun toRawWithFlag(value: Long, flag: Int) = value.encodeRawWithFlag(flag)

fun toRawMillis(value: Long) = value.encodeRawMillis()

fun Long.millisToNanos() = scaleMillisToNanos()

// The lowest bit of the raw value marks the unit: 0 for nanoseconds, 1 for milliseconds.
private fun Long.encodeRawWithFlag(flag: Int) = ((this shl 1) + flag).pack()

/**
 * For example, 5 ms becomes (5 shl 1) + 1 = 11.
 */
private fun Long.encodeRawMillis() = ((this shl 1) + 1.toLong()).pack()

/**
 * For example, 3 ns becomes 6, with the low bit 0.
 */
private fun Long.encodeRawNanos() = (this shl 1).pack()

private fun Long.scaleMillisToNanos() = this * 1_000_000


/**
 * Up to SECONDS, any Int amount fits: 2,147,483,647 s is about 2.1e18 ns, below the 4.6e18 that
 * the shift allows.
 */
fun durationOfInt(amount: Int, unit: DurationUnit): Long =
    if (unit <= DurationUnit.SECONDS)
        amount.toLong().scaleUnitNoOverflow(unit, DurationUnit.NANOSECONDS).encodeRawNanos()
    else
        durationOfLong(amount.toLong(), unit)


fun durationOfLong(amount: Long, unit: DurationUnit): Long {
    // The largest amount of this unit still held as nanoseconds, for example about 4,611,686,018
    // for SECONDS.
    val maxNsInUnit = 4611686018426999999L.scaleUnitNoOverflow(DurationUnit.NANOSECONDS, unit)
    // Amounts that fit in nanoseconds are kept as nanoseconds, larger ones as clamped milliseconds
    return if (amount in -maxNsInUnit..maxNsInUnit) {
        amount.scaleUnitNoOverflow(unit, DurationUnit.NANOSECONDS).encodeRawNanos()
    } else {
        val msInUnit = amount.scaleUnit(unit, DurationUnit.MILLISECONDS)
        // The clamp is 2^62 - 1, so shifting left by one cannot overflow a Long.
        msInUnit.coerceIn(-4611686018427387903L, 4611686018427387903L).encodeRawMillis()
    }
}

/*
 * Converts a Long amount between two DurationUnit values through each unit's timeUnit; both
 * functions share one body.
 */
package app.duration

fun Long.scaleUnit(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(this, sourceUnit.timeUnit)

fun Long.scaleUnitNoOverflow(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(this, sourceUnit.timeUnit)

/*
 * Holds one fixture's effects in the order they were added, with lookup by effect id.
 */
package app.project

import effect.BaseEffect

class FixtureEffects(val id: Long, val dasuid: String) {
    val effects: ArrayList<BaseEffect> = ArrayList(1)

    fun addEffect(effect: BaseEffect) {
        effects.add(effect)
    }

    fun findEffect(effectId: Long): BaseEffect? {
        effects.forEach { effect ->
            if (effect.id == effectId) return effect
        }
        return null
    }

    /**
     * Throws when no effect has been added.
     */
    fun getLastEffect(): BaseEffect = effects[effects.lastIndex]

}

package effect

import colour.ColourValue

/**
 * Base for colour effects that apply their result colours to the receivers once
 * after timing or colour changes, without using time as input.
 */
abstract class AnimatedEffect protected constructor(
    id: Long,
    type: EffectType,
    name: String,
    level: Float,
    parameters: List<Parameter>?
) : ColourEffect(
    id = id, type = type, name = name, level = level, parameters =
    parameters
) {

    /**
     * Subclasses never read time: colours are pushed once per change, not per frame.
     */
    companion object

    private var pending: Boolean

    init {
        // Starts pending so the first update applies colours even before any timing or colour
        // change.
        pending = true
    }

    /**
     * A method for subclasses to directly apply colours to all the receivers without further colour blend processing
     */
    abstract fun applyColours(colours: Array<ColourValue>)

    override fun updateTimes() {
        super.updateTimes()
        pending = true
    }

    /**
     * Applies the result colours once after timing or colours have changed
     */
    override fun update(time: Long) {
        // The time argument is ignored; receivers are only rewritten after a change has set
        // pending.
        if (pending) {
            applyColours(getResultColours())
            pending = false
        }
    }

    /**
     * Sets the target colours directly with a provided list of FixtureReceiverColour values
     */
    override fun setReceiverColours(fixtureReceiverColoursList: ArrayList<FixtureColourSet>) {
        super.setReceiverColours(fixtureReceiverColoursList)
        pending = true
    }

    fun copyFrom(otherEffect: AnimatedEffect) {
        super.copyColoursFrom(otherEffect)
        // updateTimes sets pending, so the copied colours are applied on the next update.
        updateTimes()
    }

}

package app.lighting.convert

import effect.BaseEffect
import java.io.InputStream

/**
 * Reads a list of effects, such as the pre-programmed effects of the asset XML.
 */
object EffectsParser {
    /**
     * Parses a DASTLEFFECTS document from the stream, which is closed afterwards.
     */
    fun parse(istream: InputStream): ArrayList<BaseEffect> = XMLProjectConvertor.parseEffects(istream)
}

/*
 * Forwards effect colours for one fixture to its device's sender, along with a shared DMX channel
 * buffer and a channel offset that is fixed once, at construction, from the fixture's patch.
 */
package app.calendar2

import app.project.Fixture
import dmx.address.DmxAddress
import dmx.address.DmxPatch
import effect.EffectOutput
import device.Color2

class DmxFixtureOutput(private val fixture: Fixture, private val dmxChannelBuffer: IntArray) : EffectOutput {
    private val channelOffset: Int

    init {
        // Address of channel 0 in the fixture's DMX universe
        val patch = fixture.patch as? DmxPatch
        // Universe 1 is used when the fixture has no patch or its patch is not a DmxPatch.
        channelOffset = DmxAddress.toAddress(patch?.universe ?: 1, 0)
    }

    override fun write(colours: Array<Color2>, startIndex: Int) {
        fixture.getDevice()?.sender?.write(colours, dmxChannelBuffer, channelOffset)
    }
}

/*
 * Writes an RGB fixture profile as the app stores one: XML, encrypted into a .ssl2 file inside a
 * temporary folder. The test then loads the file back through FixtureLibrary.loadFromFile and
 * checks the result. Loading reports through a callback, so Outcome records the result and
 * releases a latch that the test waits on with a time limit. One test checks a good file's model,
 * manufacturer, mode and channels. The other cuts the file short and expects the corruption error
 * and no library.
 */
package lighting.ssl2

import com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLProfileDLMFile
import com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLChannel
import com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLPreset
import com.thoughtworks.xstream.XStream
import crypto.CryptoListener
import crypto.Cryptographer
import cryptokeys.CryptoKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import project.gartaro.dassdk.core.ssl.SSLLibraryException
import project.gartaro.dassdk.resources.exceptions.SdkException
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FixtureLibraryTest {

    @get:Rule
    val folder = TemporaryFolder()

    private class Outcome : FixtureLibrary.LoadCallback {
        val done = CountDownLatch(1)
        @Volatile var library: FixtureLibrary? = null
        @Volatile var error: SdkException? = null

        override fun onLoaded(fixtureLibrary: FixtureLibrary, id: Int) {
            library = fixtureLibrary
            done.countDown()
        }

        override fun onError(ex: SdkException, id: Int) {
            error = ex
            done.countDown()
        }
    }

    /** RGB profile as the app writes it: sdkprofile nodes through XStream, encrypted to .ssl2. */
    private fun writeProfile(): File {
        // The folder and file names below repeat the two parts of this profile name.
        val profile = XMLProfileDLMFile("Generic/RGB Panel")
        profile.SSLLIBRARY.SSLPROPERTIES.SSLRDMFIXTURENAME = "RGB Panel"
        // Adds three channels to the first mode, named Red, Green and Blue in that order. Each
        // channel gets one preset, so the test later expects one preset per channel.
        listOf(25 to "Red", 26 to "Green", 27 to "Blue").forEach { (type, name) ->
            val channel = XMLSSLChannel(type, name, 0, "", 0, 0, 0, null, null)
            channel.SSLPRESETS.add(XMLSSLPreset(0, "Full", null, 0, 255, 0, false, "0", 1, 0xFF0000, 0, 100))
            profile.SSLLIBRARY.SSLMODES.firstMode.add(channel)
        }
        // processAnnotations lets XStream apply the profile classes' annotations before toXML
        // writes them.
        val xml = XStream().apply { processAnnotations(XMLProfileDLMFile::class.java) }.toXML(profile)
        val file = File(folder.newFolder("Generic"), "RGB Panel.ssl2")
        // Encrypted with the default keys; the listener object overrides nothing.
        Cryptographer.encrypt(xml, file, object : CryptoListener {}, CryptoKeys.getDefaultKeys(), 0)
        return file
    }

    private fun load(file: File, id: Int): Outcome {
        val outcome = Outcome()
        // The id comes back in the callback; each test passes its own.
        FixtureLibrary.loadFromFile(file, outcome, id)
        // A 20-second limit, so a load that never calls back fails the test instead of hanging it.
        assertTrue("no callback", outcome.done.await(20, TimeUnit.SECONDS))
        return outcome
    }

    @Test
    fun profileWrittenAsSsl2ReadsBackWithItsNameAndChannels() {
        val outcome = load(writeProfile(), 1)

        assertNull(outcome.error)
        val library = outcome.library!!
        assertEquals("RGB Panel", library.modelName)
        assertEquals("Generic", library.manufacturer)
        assertEquals(1, library.modeCount)
        val channels = library.getMode(0).map { it as Channel }
        assertEquals(listOf(ChannelType.SSL_CH_RED, ChannelType.SSL_CH_GREEN, ChannelType.SSL_CH_BLUE), channels.map { it.type })
        // Addresses are expected to be 0, 1 and 2, in the order the channels were added.
        assertEquals(listOf(0, 1, 2), channels.map { it.address })
        assertEquals(listOf(1, 1, 1), channels.map { it.presets.size })
        // The expected text mirrors toString's layout: a header, the mode line, three lines per
        // channel, then a closing rule with no newline after it.
        assertEquals(
            "*** SSL RGB Panel ***\nMode\n" +
                listOf("Red" to "SSL_CH_RED", "Green" to "SSL_CH_GREEN", "Blue" to "SSL_CH_BLUE").withIndex().joinToString("") { (i, c) ->
                    "--- Channel ${c.first} ---\n------ Address : $i ------\n------ Type : ${c.second} ------\n"
                } + "--------------------------------------",
            library.toString()
        )
    }

    @Test
    fun truncatedSsl2FileIsReportedAsCorrupted() {
        val file = writeProfile()
        // Cuts five bytes off the end of the encrypted file.
        RandomAccessFile(file, "rw").use { it.setLength(it.length() - 5) }

        val outcome = load(file, 2)

        assertNull(outcome.library)
        assertTrue(outcome.error is SSLLibraryException)
        // Matches the exception's toString exactly, prefix included.
        assertEquals("Exception occured : File is corrupted.", outcome.error.toString())
    }
}

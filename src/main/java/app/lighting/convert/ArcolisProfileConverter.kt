/*
 * Maps SslLibrary objects to XML node trees in two packages, arcolisprofile and sdkprofile, and
 * reads arcolisprofile libraries back. Channels and presets are copied field by field, and every
 * channel goes into the first mode of the target tree. toXmlString produces text: it builds an
 * XMLProfileDLMFile from sdkprofile nodes and serializes it with an XStream from the inherited
 * getXStream.
 */
package app.lighting.convert

import app.calendar.TagLogger
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLChannel
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLLibrary
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLPreset
import com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLProfileDLMFile
import lighting.ssl.ChannelPreset
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary
import lighting.ssl.getBaseName
import lighting.ssl.getLibraryDisplayName

/**
 * Converts SSL libraries to and from the Arcolis XML node classes.
 */
object ArcolisProfileConverter: ArcolisXmlConfig() {
    // SSLLibrary to XMLSSLLibrary

    fun toXmlString(sslLibrary: SslLibrary): String? {
        // A serialization failure arrives here as null from serializeProfile and is returned
        // unchanged.
        val xmlProfile = toXmlProfileFile(sslLibrary)
        return serializeProfile(xmlProfile)
    }

    /**
     * Only the first mode is read, and the ?. chain gives a library with no channels when the
     * modes, the first mode or its channel list is null. Each channel is rebuilt from its
     * SSLCHANNELNAME alone by LightChannel.fromName.
     */
    fun fromXmlLibrary(xmlSSLLibrary: XMLSSLLibrary): SslLibrary {
        val sslLibrary = SslLibrary(
            libraryName = xmlSSLLibrary.SSLNAME.getBaseName(),
        )

        xmlSSLLibrary.SSLMODES?.firstMode?.channelList?.forEach {
            sslLibrary.addChannel(fromXmlChannel(it))
        }
        return sslLibrary
    }

    /**
     * Channels keep the order of sslLibrary.channels and all go into the first mode, with their
     * presets converted by toXmlChannel.
     */
    fun toXmlLibrary(sslLibrary: SslLibrary) : XMLSSLLibrary {
        val xmlSSLLibrary = XMLSSLLibrary(sslLibrary.getLibraryDisplayName())

        sslLibrary.channels.forEach {
            xmlSSLLibrary.SSLMODES.firstMode.add(toXmlChannel(it))
        }
        return xmlSSLLibrary
    }

    private fun fromXmlChannel(channel: XMLSSLChannel): LightChannel {
        return LightChannel.fromName(channel.SSLCHANNELNAME)
    }

    /**
     * Bounds are passed as text here, so a bound of 10 becomes "10" and orEmpty covers a null
     * bound. toSdkChannel passes the same bounds without conversion.
     */
    private fun toXmlChannel(channel: LightChannel): XMLSSLChannel {
        val newChannel = XMLSSLChannel(
            channel.channelType,
            channel.name,
            channel.mode,
            channel.icon,
            channel.minValue,
            channel.maxValue,
            channel.defaultValue,
            channel.lowerBound?.toString().orEmpty(),
            channel.upperBound?.toString().orEmpty(),
        )
        channel.sslPresetList.forEach {
            newChannel.SSLPRESETS.add(fromSdkPreset(it))
        }
        return newChannel
    }

    private fun fromSdkPreset(preset: ChannelPreset): XMLSSLPreset {
        // Builds an arcolisprofile preset, where the default-preset flag is stored as its string
        // form, for example 1 as "1".
        return XMLSSLPreset(
            preset.type,
            preset.name,
            preset.icon,
            preset.dmxStart,
            preset.dmxEnd,
            preset.dmxDefault,
            preset.showDimmer,
            preset.id,
            "${preset.defaultPreset}",
            preset.colour,
            preset.paramMin,
            preset.paramMax,
        )
    }

    /**
     * Any exception from XStream is logged with its cause and turned into null instead of
     * propagating.
     */
    private fun serializeProfile(profile: XMLProfileDLMFile) : String? {
        // A new XStream is configured on every call, with only the sdkprofile node types
        // registered.
        val xStream = getXStream(includeSdkProfile = true)

        return try {
            xStream.toXML(profile)
        } catch (ex: Exception) {
            TagLogger.errorWithCause("XMLProfileConvertor", "Unable to parse SSL library XML string", ex)
            null
        }
    }

    private fun toXmlProfileFile(sslLibrary: SslLibrary): XMLProfileDLMFile {
        // Has the same shape as toXmlLibrary, but the sdkprofile channels are nested under the
        // file's SSLLIBRARY element.
        val xmlProfile = XMLProfileDLMFile(sslLibrary.getLibraryDisplayName())

        sslLibrary.channels.forEach {
            xmlProfile.SSLLIBRARY.SSLMODES.firstMode.add(toSdkChannel(it))
        }
        return xmlProfile
    }

    private fun toSdkChannel(channel: LightChannel): com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLChannel {
        val sdkChannel = com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLChannel(
            channel.channelType,
            channel.name,
            channel.mode,
            channel.icon,
            channel.minValue,
            channel.maxValue,
            channel.defaultValue,
            channel.lowerBound,
            channel.upperBound
        )

        channel.sslPresetList.forEach {
            sdkChannel.SSLPRESETS.add(toSdkPreset(it))
        }
        return sdkChannel
    }

    /**
     * Unlike fromSdkPreset, this passes defaultPreset in its own type rather than as a string.
     */
    private fun toSdkPreset(preset: ChannelPreset): com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLPreset {
        return com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLPreset(
            preset.type,
            preset.name,
            preset.icon,
            preset.dmxStart,
            preset.dmxEnd,
            preset.dmxDefault,
            preset.showDimmer,
            preset.id,
            preset.defaultPreset,
            preset.colour,
            preset.paramMin,
            preset.paramMax,
        )
    }

}

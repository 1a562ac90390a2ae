/*
 * Builds XStream instances for reading and writing the model's XML node trees. Each instance has a
 * type allow-list, and each call chooses which node families get their annotations registered.
 * Callers pass flags for the main project tree, effects and the sdkprofile tree. Effects follow
 * the main-profile flag unless set explicitly. Each instance is a FilteredXStream, whose mapper
 * drops members declared on Any before the normal mapping rules apply. withXmlHeader lets
 * subclasses prefix serialized text with an XML declaration.
 */
package app.lighting.convert

import com.gartaro.arcolis.model.xml.nodes.XMLBeam
import com.gartaro.arcolis.model.xml.nodes.XMLBeams
import com.gartaro.arcolis.model.xml.nodes.XMLCalendarTrigger
import com.gartaro.arcolis.model.xml.nodes.XMLCalendarTriggers
import com.gartaro.arcolis.model.xml.nodes.XMLFixture
import com.gartaro.arcolis.model.xml.nodes.XMLFixtures
import com.gartaro.arcolis.model.xml.nodes.XMLGroup
import com.gartaro.arcolis.model.xml.nodes.XMLGroups
import com.gartaro.arcolis.model.xml.nodes.XMLPatch
import com.gartaro.arcolis.model.xml.nodes.XMLPatches
import com.gartaro.arcolis.model.xml.nodes.XMLProjectDLMFile
import com.gartaro.arcolis.model.xml.nodes.XMLScene
import com.gartaro.arcolis.model.xml.nodes.XMLScenes
import com.gartaro.arcolis.model.xml.nodes.XMLTimeline
import com.gartaro.arcolis.model.xml.nodes.XMLTimelines
import com.gartaro.arcolis.model.xml.nodes.XMLZone
import com.gartaro.arcolis.model.xml.nodes.XMLZones
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLChannel
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLLibrary
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLMode
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLModes
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLPreset
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLPresets
import com.gartaro.arcolis.model.xml.nodes.arcolisprofile.XMLSSLProperties
import com.gartaro.arcolis.model.xml.nodes.effect.XMLColour
import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffect
import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffectParam
import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffectParams
import com.gartaro.arcolis.model.xml.nodes.effect.XMLEffects
import com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLProfileDLMFile
import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.mapper.MapperWrapper
import com.thoughtworks.xstream.security.NoTypePermission
import com.thoughtworks.xstream.security.NullPermission
import com.thoughtworks.xstream.security.PrimitiveTypePermission

/**
 * Holds no state. Subclasses such as ArcolisProfileConverter inherit the protected XStream factory
 * and the header helper.
 */
abstract class ArcolisXmlConfig {
    /**
     * Creates an [XStream] object that is setup to properly load and save XML.
     * @param includeMainProfile true if the XML may contain a main profile.
     * @param includeSdkProfile true if the XML may contain an SDK (user profile).
     * @return an [XStream] object configured for the application.
     */
    protected open fun getXStream(
        includeMainProfile: Boolean = false,
        includeEffects: Boolean = includeMainProfile,
        includeSdkProfile: Boolean = false,
    ): XStream = FilteredXStream().apply {
        // Only null, primitives and the model node types are allowed.
        addPermission(NoTypePermission.NONE)
        // NoTypePermission.NONE above clears every permission first, so any type met while reading
        // must match one of the permissions added after it.
        addPermission(NullPermission.NULL)
        addPermission(PrimitiveTypePermission.PRIMITIVES)
        // The ** wildcard matches the nodes package and all of its subpackages, which covers both
        // the arcolisprofile and the sdkprofile types.
        allowTypesByWildcard(arrayOf("com.gartaro.arcolis.model.xml.nodes.**"))
        // With NO_REFERENCES, each object is written in full wherever it appears and no reference
        // attributes are emitted. An object graph with a cycle cannot be serialized in this mode.
        setMode(XStream.NO_REFERENCES)

        // Autodetection picks up annotations while serializing, as classes are met. Reading needs
        // the aliases known in advance, so the explicit processAnnotations calls below are still
        // required.
        autodetectAnnotations(true)

        // Register elements

        if (includeMainProfile) {
            // Registers the project file root, then patch, SSL library, fixture, scene, trigger,
            // timeline and group node types.
            processAnnotations(XMLProjectDLMFile::class.java)

            processAnnotations(XMLPatches::class.java)
            processAnnotations(XMLPatch::class.java)

            processAnnotations(XMLSSLLibrary::class.java)
            processAnnotations(XMLSSLProperties::class.java)
            processAnnotations(XMLSSLModes::class.java)
            processAnnotations(XMLSSLMode::class.java)
            processAnnotations(XMLSSLChannel::class.java)

            processAnnotations(XMLSSLPresets::class.java)
            processAnnotations(XMLSSLPreset::class.java)

            processAnnotations(XMLFixtures::class.java)
            processAnnotations(XMLFixture::class.java)
            processAnnotations(XMLBeams::class.java)
            processAnnotations(XMLBeam::class.java)
            processAnnotations(XMLZones::class.java)
            processAnnotations(XMLZone::class.java)

            processAnnotations(XMLScenes::class.java)
            processAnnotations(XMLScene::class.java)

            processAnnotations(XMLCalendarTriggers::class.java)
            processAnnotations(XMLCalendarTrigger::class.java)

            processAnnotations(XMLTimelines::class.java)
            processAnnotations(XMLTimeline::class.java)

            processAnnotations(XMLGroups::class.java)
            processAnnotations(XMLGroup::class.java)

        }
        // Defaults to includeMainProfile, so a main-profile setup also registers the effect nodes
        // unless the caller passes false.
        if (includeEffects) {
            processAnnotations(XMLEffects::class.java)
            processAnnotations(XMLEffect::class.java)
            processAnnotations(XMLEffectParams::class.java)
            processAnnotations(XMLEffectParam::class.java)
            processAnnotations(XMLColour::class.java)
        }

        // The sdkprofile classes share simple names with the arcolisprofile ones, so they are
        // referenced by fully qualified name.
        if (includeSdkProfile) {
            processAnnotations(XMLProfileDLMFile::class.java)
            processAnnotations(com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLLibrary::class.java)
            processAnnotations(com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLProperties::class.java)
            processAnnotations(com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLModes::class.java)
            processAnnotations(com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLMode::class.java)
            processAnnotations(com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLChannel::class.java)

            processAnnotations(com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLPresets::class.java)
            processAnnotations(com.gartaro.arcolis.model.xml.nodes.sdkprofile.XMLSSLPreset::class.java)
        }
    }

    /**
     * Example: "<a/>" becomes the UTF-8 declaration line, a newline, then "<a/>". The text itself
     * is not re-encoded.
     */
    protected fun String.withXmlHeader(): String = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n$this"

    /**
     * Uses a [MapperWrapper] to prevent members declared in [Any] from being serialized.
     */
    class FilteredXStream : XStream() {
        /**
         * XStream calls wrapMapper while building its mapper chain, which puts MemberFilterMapper
         * in front of the default mappers.
         */
        protected override fun wrapMapper(next: MapperWrapper): MapperWrapper = MemberFilterMapper(next)

        class MemberFilterMapper(wrapped: MapperWrapper) : MapperWrapper(wrapped) {
            // A field is skipped only when its declaring class is exactly Any, that is
            // java.lang.Object. Fields declared in any other class fall through to the wrapped
            // mapper's decision.
            override fun shouldSerializeMember(definedIn: Class<*>, fieldName: String): Boolean = when (definedIn) {
                Any::class.java -> false
                else -> super.shouldSerializeMember(definedIn, fieldName)
            }
        }
    }

    companion object
}

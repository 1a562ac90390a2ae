/*
 * Ensures that lighting channel profiles exist both in the project database, through
 * AppProjectAgent, and as encrypted ".ssl2" files in an SSLLibrary directory. resolveProfile is
 * the central path. It reuses an equal stored profile, or saves the channels, then writes an
 * encrypted XML copy when no file named after the channel summary exists. refreshProfiles runs
 * this for the five built-in templates. The companion object holds these templates and caches the
 * profile directory in a static field shared by all instances.
 */
package evsalio

import android.content.Context
import android.os.Environment
import app.calendar.TagLogger
import app.lighting.convert.ArcolisProfileConverter
import com.gartaro.arcolis.application.ArcolisDesignerApplication
import crypto.CryptoListener
import crypto.Cryptographer
import cryptokeys.CryptoKeys
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary
import lighting.ssl.getLibraryDisplayName
import lighting.ssl.summarizeChannels
import project.gartaro.dassdk.crypto.CryptographerException
import java.io.File

/**
 * Saves SSL profiles and writes them encrypted to the SSL profile directory.
 */
class SslProfileManager(applicationContext: Context, private val projectAgent: AppProjectAgent) {

    private val context = applicationContext

    private fun saveProfileChannels(profile: SslLibrary) {
        // The library is found by the profile's display name, and each channel is added under that
        // library's id.
        val library = projectAgent.findChannelByName(profile.getLibraryDisplayName())
        for (profileChannel in profile.channels) {
            projectAgent.addChannel(library.id, profileChannel)
        }
    }

    private fun encryptToFile(name: String, content: String): Boolean {
        // The file name rule "<name>.ssl2" is repeated in hasEncryptedFile, so both must change
        // together. The listener ignores progress callbacks.
        val profileFile = File(getOrCreateProfileDirectory(), name + ".ssl2")
        try {
            Cryptographer.encrypt(
                content,
                profileFile,
                object : CryptoListener {
                    override fun onProgress(message: String, progress: Int) {
                    }

                    override fun onFileProgress(file: File, progress: Int) {
                    }
                },
                CryptoKeys.getDefaultKeys(),
                0
            )

            return true
        } catch (cryptographerException: CryptographerException) {
            // Only CryptographerException becomes false. Other exceptions from encrypt reach the
            // caller.
            cryptographerException.printStackTrace()
            return false
        }
    }

    private fun encryptProfileIfNeeded(profileToSave: SslLibrary): Boolean {
        // The file is named by summarizeChannels, not by the library name. Returns false when the
        // file already exists and when XML conversion yields null.
        val profileName = profileToSave.summarizeChannels()
        if (!hasEncryptedFile(profileName)) {
            val profileContent = ArcolisProfileConverter.toXmlString(profileToSave)
            if (profileContent != null) {
                return encryptToFile(profileName, profileContent)
            }
        }
        return false
    }

    private fun hasEncryptedFile(profileFileName: String): Boolean {
        val profileFile = File(
            getOrCreateProfileDirectory(), "$profileFileName.ssl2"
        )
        return profileFile.exists()
    }

    fun refreshProfiles() {
        // A null scene list ends the refresh before any profile is resolved. The single list is
        // reused for all five profiles, so channels saved during this refresh are not seen by
        // later comparisons.
        val sslLibraryList = projectAgent.listScenes() ?: return
        resolveProfile(rgbProfile, sslLibraryList)
        resolveProfile(rgbaProfile, sslLibraryList)
        resolveProfile(rgbwProfile, sslLibraryList)
        resolveProfile(rgbwaProfile, sslLibraryList)
        resolveProfile(dimmerProfile, sslLibraryList)
    }

    fun createProfile(profileName: String, channels: ArrayList<LightChannel>): SslLibrary {
        return resolveProfile(SslLibrary(libraryName = profileName, channels = channels))
    }

    /**
     * Returns the matching stored profile when its name matches the required one; otherwise
     * saves the required profile's channels through the AppProjectAgent and returns it.
     *
     * The resolved profile is then encrypted into the SSL profile directory if no file exists yet.
     */
    fun resolveProfile(
        requiredProfile: SslLibrary,
        existingDatabaseSSLLibraryList: List<SslLibrary> = projectAgent.listScenes()
    ): SslLibrary {
        // When the list is omitted, the default argument calls listScenes on every call.
        val profileFromDatabase = findMatchingProfile(requiredProfile, existingDatabaseSSLLibraryList)

        // Both checks must pass. An equal stored profile is reused only if its libraryName also
        // matches the required display name. Otherwise the required channels are saved again.
        val resolvedProfile = if (profileFromDatabase != null && profileFromDatabase.libraryName == requiredProfile.getLibraryDisplayName()) {
            profileFromDatabase
        } else {
            saveProfileChannels(requiredProfile)
            requiredProfile
        }

        // Runs for either outcome. The Boolean result is discarded, so a failed write leaves only
        // a printed stack trace.
        encryptProfileIfNeeded(resolvedProfile)

        return resolvedProfile
    }

    val sslLibraries: List<SslLibrary>
        get() = projectAgent.listScenes()

    companion object {
        // The templates are single instances shared by every manager and returned as they are by
        // the getters, so any change to their channel lists is seen everywhere.
        private val rgbProfile =
            SslLibrary(
                libraryName = "RGB",
                channels = arrayListOf(LightChannel.getRed(), LightChannel.getGreen(), LightChannel.getBlue())
            )
        private val rgbaProfile =
            SslLibrary(
                libraryName = "RGBA",
                channels = arrayListOf(
                    LightChannel.getRed(),
                    LightChannel.getGreen(),
                    LightChannel.getBlue(),
                    LightChannel.getAmber()
                )
            )
        private val rgbwProfile =
            SslLibrary(
                libraryName = "RGBW",
                channels = arrayListOf(
                    LightChannel.getRed(),
                    LightChannel.getGreen(),
                    LightChannel.getBlue(),
                    LightChannel.getWhite()
                )
            )
        private val rgbwaProfile =
            SslLibrary(
                libraryName = "RGBWA",
                channels = arrayListOf(
                    LightChannel.getRed(),
                    LightChannel.getGreen(),
                    LightChannel.getBlue(),
                    LightChannel.getWhite(),
                    LightChannel.getAmber()
                )
            )
        private val dimmerProfile =
            SslLibrary(
                libraryName = "Dimmer",
                channels = arrayListOf(LightChannel.getDimmer())
            )

        private val allProfiles: ArrayList<SslLibrary> by lazy {
            arrayListOf(rgbProfile, rgbaProfile, rgbwProfile, rgbwaProfile, dimmerProfile)
        }

        private fun findMatchingProfile(
            profile: SslLibrary,
            existingDatabaseSSLLibraryList: Collection<SslLibrary>
        ): SslLibrary? {
            // Returns the first entry equal to profile, as judged by SslLibrary's equals.
            for (existingLibrary in existingDatabaseSSLLibraryList) {
                if (profile == existingLibrary) {
                    return existingLibrary
                }
            }
            return null
        }

        fun getDimmerProfile(): SslLibrary {
            return dimmerProfile
        }

        fun getRgbProfile(): SslLibrary {
            return rgbProfile
        }

        fun getRgbaProfile(): SslLibrary {
            return rgbaProfile
        }

        fun getRgbwProfile(): SslLibrary {
            return rgbwProfile
        }

        fun getRgbwaProfile(): SslLibrary {
            return rgbwaProfile
        }

        //Store reference to underlying directory created for use later...
        private var profileDirectory: File? = null

        fun getOrCreateProfileDirectory(): File? {
            // The folder is resolved once and then reused. Later calls return the stored File even
            // if the folder has since been deleted.
            val storedProfileDirectory = getStoredProfileDirectory()
            if (storedProfileDirectory == null) {
                val context = ArcolisDesignerApplication.instance
                val profileDirectory =
                    if (!Environment.isExternalStorageRemovable()) {
                        context.getExternalFilesDir(null)
                    } else {
                        context.filesDir
                    }
                val sslProfileFolderPath: String =
                    profileDirectory!!.path + File.separator + "SSLLibrary"
                val sslProfileFolder = File(sslProfileFolderPath)

                // A failed mkdirs is only logged. The folder is still cached and returned.
                if (!sslProfileFolder.exists() && !sslProfileFolder.mkdirs()) {
                    TagLogger.error(
                        "ProfileModel",
                        "Unable to create SSL profile directory '" + sslProfileFolder.path
                    )
                }
                setProfileDirectory(sslProfileFolder)
                return sslProfileFolder
            }
            return storedProfileDirectory
        }

        fun getStoredProfileDirectory(): File? {
            return profileDirectory
        }

        // Passing null makes the next getOrCreateProfileDirectory call resolve and create the
        // folder again.
        fun setProfileDirectory(profileDirectory: File?) {
            this.profileDirectory = profileDirectory
        }
    }
}

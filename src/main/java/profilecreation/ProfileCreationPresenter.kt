package profilecreation

import com.gartaro.arcolis.R
import com.gartaro.arcolis.ui.AArcolisPresenter
import com.gartaro.arcolis.ui.fixtures.fixturescreen.fixtureprofile.FixtureProfileDialogFragment
import lighting.ssl.LightChannel
import lighting.ssl.SslLibrary

/**
 * Presenter of the custom fixture profile dialog: saves a new profile and hands it back to the
 * dialog, which delivers it to the screen that asked for it.
 */
class ProfileCreationPresenter(view: FixtureProfileDialogFragment) :
    AArcolisPresenter<FixtureProfileDialogFragment>(view) {

    /**
     * Saves the profile off the main thread: into the database, unless an equal one is stored
     * under the same name, and as a .ssl2 file in the profile folder. The saved profile is then
     * delivered by the dialog.
     */
    fun createProfile(profileName: String, channels: List<LightChannel>) {
        // A copy, so later edits of the dialog's list do not reach the saved profile.
        val profileChannels = ArrayList(channels)
        runSerialisedSingleWithDisposable(
            emitterFunction = { sessionStore.createProfile(profileName, profileChannels) },
            onSuccessFunction = { profile -> view.deliverResult(profile as SslLibrary) },
            onErrorFunction = { throwable ->
                displayError(
                    R.string.error_title_unable_to_create_profile,
                    R.string.error_message_unable_to_create_profile,
                    throwable
                )
            }
        )
    }
}

package app.dialog

import lighting.ssl.SslLibrary

/**
 * Receives the fixture profile chosen or created in the profile dialog.
 */
interface ProfileConsumer {
    fun onProfileSelected(profile: SslLibrary)
}

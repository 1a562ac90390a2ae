/*
 * Exercises CloudAgent's session against the local CloudServer that CloudTestRig starts: sign-in,
 * sign-out, a token that expires, and two token checks that fail when a new agent starts. Every
 * test gets a fresh rig and agent from setUp, and tearDown stops the server. The rig's lists of
 * user changes, errors and authorisation events are what the tests assert on.
 */
package com.gartaro.mobileappkit.cloud

import app.variant.AppVariant
import cloudtest.CloudTestRig
import com.sun.net.httpserver.HttpServer
import cloudtest.CloudTestRig.Companion.elsewhere
import cloudtest.CloudTestRig.Companion.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CloudAgentTest {
    private lateinit var rig: CloudTestRig

    @Before
    fun setUp() {
        rig = CloudTestRig()
        rig.newAgent()
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    fun signInGivesTheAccountsNameAndEmail() {
        rig.signIn()

        val (user, cloudIsAvailable) = rig.userChanges.last()
        assertTrue(cloudIsAvailable)
        assertEquals("Ada Lovelace", user!!.displayName)
        assertEquals("ada@example.org", user.email)
        assertTrue(rig.agent.isLoggedIn)
        assertEquals(listOf("started"), rig.authorisationEvents)
    }

    @Test
    fun signOutEndsTheSession() {
        rig.signIn()

        rig.agent.logOut()
        waitUntil { "logged out" in rig.authorisationEvents }

        assertFalse(rig.agent.isLoggedIn)
        assertEquals(null to false, rig.userChanges.last())
        assertTrue(rig.errors.isEmpty())
    }

    @Test
    fun anExpiredTokenIsRefreshed() {
        rig.server.stop()
        // Tokens from this server last one second; newServer points the base URL property at it,
        // so the agent made next talks to it.
        rig.server = rig.newServer(tokenLifetimeSeconds = 1)
        rig.newAgent()
        rig.signIn()
        // Sleeping past the one-second lifetime means the file request must refresh the token
        // first.
        Thread.sleep(1_500)

        val fileCount = elsewhere {
            // Starting at -1 tells an untouched count apart from the empty file list the assertion
            // expects.
            var count = -1
            rig.agent.getFilesSync(AppVariant.ARCOLIS_DESIGNER.title(), true) { count = it.size }
            count
        }

        assertEquals(0, fileCount)
        assertTrue(rig.agent.isLoggedIn)
        assertTrue(rig.errors.isEmpty())
    }

    @Test
    fun aBusyCloudAtTheTokenRefreshKeepsTheSession() {
        rig.signIn()
        // A cloud that, for now, refuses the token and answers its refresh with 503.
        val busy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Any path containing "refresh" gets 503 and every other request 401, so the agent
            // sees its token refused and cannot refresh it.
            createContext("/") { it.sendResponseHeaders(if (it.requestURI.path.contains("refresh")) 503 else 401, -1); it.close() }
            start()
        }
        System.setProperty(CloudTestRig.BASE_URL_PROPERTY, "http://127.0.0.1:${busy.address.port}/")
        // Cleared so that the wait below only ends on a report from the new agent.
        rig.userChanges.clear()

        val agent = rig.newAgent()
        waitUntil { rig.userChanges.isNotEmpty() }
        busy.stop(0)

        assertTrue(agent.isLoggedIn)
        assertTrue(rig.errors.isEmpty())
    }

    @Test
    fun aRefusedTokenReachesTheErrorListener() {
        rig.signIn()
        // A new server knows none of the tokens that the first one gave.
        rig.server.stop()
        // The new server, on the same account, gets a new base URL, and the agent made next talks
        // to it instead of the first server.
        rig.server = rig.newServer()

        val agent = rig.newAgent()
        // The agent reports the error, then tells its listener that the user is gone.
        waitUntil { rig.errors.isNotEmpty() && rig.userChanges.lastOrNull()?.first == null }

        // single() also checks that the refused token produced exactly one error, labelled
        // "token", carrying the server's 401.
        val (label, error) = rig.errors.single()
        assertEquals("token", label)
        assertEquals(401, (error as HttpException).code())
        assertFalse(agent.isLoggedIn)
        assertNull(rig.userChanges.last().first)
    }
}

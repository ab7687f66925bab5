/*
 * Exercises the connection framework with in-process binders. Core is a CallerBinder that records
 * each action, holds the server_connect handshake on a latch, and answers everything else through
 * a supplied lambda. request() builds ApiRequests that write every outcome into results, and
 * listener collects connection failures. The tests cover these cases: queuing behind the
 * handshake, routing each answer to its own callback, handshake timeout, loss of the bound
 * service, and no registered binder at all. setUp runs before each test and installs the app
 * context and channel generator the connections read.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.ConnectionListener
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.VersionResultBean
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.ChannelProvider
import com.hihonor.gamecenter.gamesdk.sdk.service.AbstractConnection
import com.hihonor.gamecenter.gamesdk.sdk.service.ClientConnection
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The shared framework as the SDK's connections use it: FcConnection (ClientConnection for a lost service), CallerBinder, ApiRequest. */
@RunWith(RobolectricTestRunner::class)
class FcConnectionTest {

    /** Answers each action as [answer] says; holds server_connect until [connectAnswered] opens. */
    private class Core(val connectAnswered: CountDownLatch = CountDownLatch(0), val answer: (SdkMessage, Callback) -> Unit) : CallerBinder() {
        val actions: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onCall(message: SdkMessage, callback: Callback) {
            // Records the action before any answer, so tests can see which calls reached the core
            // and in what order.
            actions.add(message.action)
            if (message.action == "server_connect") {
                // Blocks the binder's calling thread for up to 10 seconds; counting the latch down
                // releases it sooner.
                connectAnswered.await(10, TimeUnit.SECONDS)
                callback.onSuccess(MessageStringBean("connected"))
            } else answer(message, callback)
        }
    }

    /**
     * Error codes passed to onConnectionFailed, one entry for each reported connection failure.
     */
    private val failures = Collections.synchronizedList(mutableListOf<Int>())
    private val listener = object : ConnectionListener {
        override fun onConnected() {}
        override fun onConnectionFailed(apiException: ApiException) { failures.add(apiException.errorCode) }
    }
    private val results = Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun setUp() {
        AppContextProvider.setAppContext(RuntimeEnvironment.getApplication())
        ChannelProvider.setGenerator { "1" }
    }

    /**
     * Empty header and body bundles. Each outcome is written as "<action> success|failure|canceled
     * ...", so one list shows which callback each answer reached.
     */
    private fun request(action: String) = ApiRequest<MessageStringBean>(
        SdkMessage(action, Bundle(), Bundle()),
        onFailure = { results.add("$action failure ${it.errorCode}") },
        onCanceled = { results.add("$action canceled") },
        onSuccess = { results.add("$action success ${it.message}") }
    )

    @Test
    fun requestsWaitForTheHandshakeThenReachTheRegisteredBinder() {
        val release = CountDownLatch(1)
        // The answer echoes the package_name header, so results show that the SDK filled in the
        // game's package name.
        val core = Core(release) { m, cb -> cb.onSuccess(VersionResultBean("checked ${m.header.getString("package_name")}")) }
        FallbackApiManager.registerBinder("fallback_gcjoint_binder_key", core)
        val callback = object : APICallback {
            override fun onSuccess(result: String) { results.add(result) }
            override fun onFailure(errorCode: Int, errorMsg: String) { results.add("failure $errorCode") }
        }
        FallbackApiManager.checkUpdate(callback)
        // Two calls while the handshake is held: both must wait and not fail.
        FallbackApiManager.checkUpdate(callback)
        settle(300)
        // Only the handshake has reached the core so far; neither check_update has been sent.
        assertEquals(listOf("server_connect"), core.actions.toList())
        release.countDown()
        val pkg = RuntimeEnvironment.getApplication().packageName
        settle { results.size == 2 }
        // After the latch opens, the handshake comes first, followed by both queued requests in
        // the order they were sent.
        assertEquals(listOf("server_connect", "server_check_update", "server_check_update"), core.actions.toList())
        assertEquals(listOf("checked $pkg", "checked $pkg"), results.toList())
    }

    @Test
    fun eachAnswerReachesItsMatchingCallback() {
        val connection = FcConnection(listener)
        connection.setConnectionStub(Core { m, cb ->
            when (m.action) {
                "ok" -> cb.onSuccess(MessageStringBean("done"))
                "bad" -> cb.onFailure(ApiException(7, "refused"))
                "stop" -> cb.onCanceled()
                "wrong" -> cb.onSuccess(VersionResultBean("not a message"))
                else -> throw IllegalStateException(m.action)
            }
        })
        // Five requests on one connection. "boom" hits the else branch, so onCall throws.
        listOf("ok", "bad", "stop", "wrong", "boom").forEach { connection.execute(request(it)) }
        settle { results.size == 5 }
        // Compared as a set, so the order in which answers arrive is not checked. A
        // VersionResultBean where a MessageStringBean is expected becomes a parse failure, and an
        // exception thrown in the binder becomes an internal error.
        assertEquals(
            setOf(
                "ok success done", "bad failure 7", "stop canceled",
                "wrong failure ${ApiException.SERVICE_ERROR_PARSE_MESSAGE_BODY}",
                "boom failure ${ApiException.SERVICE_ERROR_INTERNAL_ERROR}"
            ),
            results.toSet()
        )
    }

    @Test
    fun aCoreThatNeverAnswersTheHandshakeTimesOutAsDisconnected() {
        val never = CountDownLatch(1)
        val connection = FcConnection(listener)
        // The latch is never counted down here, so the handshake never answers during the timeout.
        connection.setConnectionStub(Core(never) { _, cb -> cb.onSuccess(MessageStringBean("late")) })
        connection.execute(request("a"))
        connection.execute(request("b"))
        // Advances the main looper by exactly the connect timeout, which fires the timeout for the
        // pending handshake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AbstractConnection.CONNECT_TIMEOUT_MILLIS))
        val disconnected = ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED
        // Both queued requests fail as disconnected, in order, while the listener hears a single
        // failure.
        assertEquals(listOf("a failure $disconnected", "b failure $disconnected"), results.toList())
        assertEquals(listOf(disconnected), failures.toList())
        // Frees the binder thread still waiting on the latch.
        never.countDown()
    }

    @Test
    fun aLostServiceFailsWaitingRequestsAsDisconnected() {
        val never = CountDownLatch(1)
        val app = RuntimeEnvironment.getApplication()
        // The binder is registered for the service action and package, so ClientConnection's
        // bindService receives it.
        val name = ComponentName(ClientConnection.SERVICE_PACKAGE, "GameCenterSdkService")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(ClientConnection.SERVICE_ACTION).setPackage(ClientConnection.SERVICE_PACKAGE), name, Core(never) { _, _ -> }
        )
        val connection = ClientConnection(listener)
        connection.execute(request("a"))
        // Waits until the service is bound and the handshake is pending; the Core never answers
        // it.
        settle { connection.state().isWaitingTwoWay() }
        // Simulates the service dying while the request waits for the handshake.
        shadowOf(app).boundServiceConnections.single().onServiceDisconnected(name)
        val disconnected = ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED
        assertEquals(listOf("a failure $disconnected"), results.toList())
        assertEquals(listOf(disconnected), failures.toList())
        never.countDown()
    }

    @Test
    fun withoutARegisteredBinderRequestsFailAsDisconnected() {
        // No binder has been registered in this test's setup, so the request has nothing to reach.
        FcConnection(listener).execute(request("a"))
        settle { results.isNotEmpty() }
        assertEquals(listOf("a failure ${ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED}"), results.toList())
    }
}

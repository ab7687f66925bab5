/*
 * Follows one logged-in session through the heartbeat. A periodic beat keeps the player in. An
 * unreachable platform and a refused mode each still answer the SDK. A platform logout is met by
 * the confirm dialog, a foreground beat logs out with no dialog, and beats that go on without a
 * login tell the player again. heartbeats and logoutOnPlatform read the requests the platform
 * recorded, and the main looper is advanced by the configured frequency to fire each beat. The
 * inits counter, the logouts list and the login state carry from step to step, so the steps must
 * run in this order.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback.heartbeat

import android.app.Activity
import android.app.Instrumentation
import android.os.Looper
import android.os.Process
import com.hihonor.gamecenter.fallback.core.session.SessionKey
import com.hihonor.gamecenter.fallback.core.session.SessionManager
import com.hihonor.gamecenter.gamesdk.sdk.ActivityTracker
import com.hihonor.gamecenter.gamesdk.sdk.fallback.FallbackApiManager
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.UnionGameListener
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.click
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.platformUnreachable
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.shownDialogs
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.tanwan.game.sdk.TWSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog
import platformserver.PlatformServer
import java.time.Duration

/**
 * One game session (the SDK's singletons outlive a test's application): the periodic
 * heartbeat, a logout on the platform answered by the confirm dialog, and the heartbeat sent when
 * the game comes back to the foreground, which logs out without asking.
 */
@RunWith(RobolectricTestRunner::class)
class HeartbeatManagerTest {

    /**
     * Counts successful inits; the second login waits for this to reach 2.
     */
    private var inits = 0

    private val params = AppParams.Builder().setAppId("app-1").setCpId("cp-1").build()

    private val initCallback = object : APICallback {
        override fun onSuccess(result: String) { inits++ }
        // Any failed init throws and ends the test with the error code and message.
        override fun onFailure(errorCode: Int, errorMsg: String) = throw AssertionError("init $errorCode $errorMsg")
    }

    /**
     * Counts every heartbeat request the platform has received in the test so far.
     */
    private fun heartbeats() = PlatformServer.requests().count { it.path.endsWith("play/v1/heartbeat") }

    /** The platform knows the player by the account openId the login sent, not the device account. */
    private fun logoutOnPlatform() {
        // The most recent login request gives the openId, so a logout after a re-login targets the
        // current account.
        val login = PlatformServer.requests().last { it.path.endsWith("cpLogin") }
        PlatformServer.logoutAccount(com.google.gson.JsonParser.parseString(login.body).asJsonObject["openId"].asString)
    }

    @Test
    fun heartbeatAndRemoteLogout() {
        startPlatform()
        device()
        // As game() does, keeping the controller to move the game to the background and back.
        val controller = Robolectric.buildActivity(Activity::class.java)
        // The host's context is set before init and the activity is set up after it, the order
        // game() uses; the controller is kept for the later pause and resume.
        TWSDK.getInstance().setContext(controller.get())
        GCJointSdk.init(params, initCallback)
        controller.setup()
        assertTrue("init", settle { inits == 1 })
        val logouts = mutableListOf<String>()
        GCJointSdk.setUnionGameListener(object : UnionGameListener {
            override fun onLogout(message: String) { logouts.add(message) }
        })
        val main = shadowOf(Looper.getMainLooper())

        // A beat every 300 s (the default period): the platform knows the token, the player stays.
        main.idleFor(Duration.ofSeconds(SdkSettingsStore.frequency.toLong()))
        assertTrue(settle { heartbeats() == 1 })
        // Waits a little after the beat so a late logout would show up in the check below.
        settle(500)
        assertTrue(SdkSettingsStore.isLoggedIn)
        // The latest beat carries the stored access token.
        assertEquals(SdkSettingsStore.accessToken, PlatformServer.requests().last { it.path.endsWith("heartbeat") }.token)

        // A beat the platform can't be reached for is no logout, and a session whose mode has no
        // heartbeat refuses it: either way the SDK gets its answer.
        val answers = { ShadowLog.getLogs().filter { it.msg.contains("toGetHeartbeat is on") } }
        platformUnreachable()
        var before = answers().size
        FallbackApiManager.getHeartbeat(controller.get(), 1)
        assertTrue(settle { answers().size > before })
        // Brings the platform back for the steps after this one, once the unreachable beat has
        // answered.
        PlatformServer.start()
        assertTrue(answers().last().msg.endsWith("onSuccess true"))
        assertTrue(SdkSettingsStore.isLoggedIn)
        val key = SessionKey(controller.get().packageName, Process.myUid(), Process.myPid())
        // With tryCount set to 1, the same call answers onFailure. It is set back to 0 afterward
        // so later beats are not affected.
        SessionManager.instance[key]!!.tryCount = 1
        before = answers().size
        FallbackApiManager.getHeartbeat(controller.get(), 1)
        assertTrue(settle { answers().size > before })
        SessionManager.instance[key]!!.tryCount = 0
        assertTrue(answers().last().msg.endsWith("onFailure"))

        // Logged out on the platform: the next beat answers 7002, the player confirms the notice.
        logoutOnPlatform()
        // The first beat after the platform logout triggers the confirm dialog that the next line
        // clicks.
        main.idleFor(Duration.ofSeconds(SdkSettingsStore.frequency.toLong()))
        click("确定")
        assertTrue(settle { logouts.size == 1 })
        assertFalse(SdkSettingsStore.isLoggedIn)
        // Logging out clears the stored token to an empty string.
        assertEquals("", SdkSettingsStore.accessToken)

        // Logged in again, logged out on the platform again: back in the foreground the beat
        // (type 3) logs out with no dialog.
        GCJointSdk.init(params, initCallback)
        assertTrue("init again", settle { inits == 2 && SdkSettingsStore.isLoggedIn })
        logoutOnPlatform()
        // The system destroys the dialog activities the SDK finished; then the game goes to the
        // background and comes back.
        val instrumentation = Instrumentation()
        // Only the activities already finishing are driven through pause, stop and destroy, so
        // none of them is left over when the game comes back.
        ActivityTracker.activities.filter { it.isFinishing }.forEach {
            instrumentation.callActivityOnPause(it)
            instrumentation.callActivityOnStop(it)
            instrumentation.callActivityOnDestroy(it)
        }
        controller.pause().stop()
        settle(300)
        // The return to the foreground sends the type 3 beat, which logs out at once.
        controller.restart().resume()
        assertTrue(settle { logouts.size == 2 })
        assertFalse(SdkSettingsStore.isLoggedIn)
        // The foreground logout shows no dialog.
        assertTrue(shownDialogs().isEmpty())

        // The beats go on without a login: the platform does not know the session (7001), the
        // player is told again and stays logged out.
        main.idleFor(Duration.ofSeconds(SdkSettingsStore.frequency.toLong()))
        click("确定")
        assertTrue(settle { logouts.size == 3 })
        assertFalse(SdkSettingsStore.isLoggedIn)

        // A second status listener: the tracker still hears each activity once.
        ActivityTracker.register(controller.get().application, object : ActivityTracker.StatusListener {
            override fun onGameStarted() = Unit
            override fun onGameStateChanged(activity: Activity, destroyed: Boolean) = Unit
        })
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The new activity is tracked exactly once, even with a second listener registered.
        assertEquals(1, ActivityTracker.activities.count { it === other })
    }
}

/*
 * Drives the fallback init chain end to end through GCJointSdk.init against a local platform
 * server. It switches the emulated network, clicks dialog buttons by their text and records each
 * init's result as "ok" or "fail:code". The cases run in sequence in one method, and each leaves
 * state the next relies on: the network state, the server's mode, and the privacy consent signed
 * in the fourth case.
 */
package com.hihonor.gamecenter.fallback.core.init

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.click
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.platformUnreachable
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.hihonor.gamecenter.testsupport.SdkTestSupport.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import platformserver.PlatformServer

/** The init chain's network and privacy screens, and how their refusals end init. */
@RunWith(RobolectricTestRunner::class)
class InitNetworkPrivacyTest {

    /**
     * Filled by callbacks the SDK posts to the main thread; each case clears it before its init.
     */
    private val outcomes = mutableListOf<String>()

    private fun init() = GCJointSdk.init(AppParams.Builder().setAppId("app-1").setCpId("cp-1").build(), object : APICallback {
        override fun onSuccess(result: String) { outcomes.add("ok") }
        override fun onFailure(errorCode: Int, errorMsg: String) { outcomes.add("fail:$errorCode") }
    })

    /**
     * Down sets no active network. Up installs a connected Wi-Fi network and broadcasts the
     * change, which the third case needs for the open dialog to go on by itself.
     */
    private fun setNetwork(up: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setActiveNetworkInfo(if (up) ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ) else null)
        if (up) app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /** One application per JVM: the SDK's singletons hold it, so the cases run in order here. */
    @Test
    fun networkAndPrivacyScreens() {
        startPlatform()
        device()
        setNetwork(false)
        game { init() }
        // With no network, init stops at a dialog, and this button must open the system settings
        // screen, which is checked through the started intents.
        click("去设置")
        assertTrue(settle { started.any { it.action == Settings.ACTION_SETTINGS } })
        // Cancelling the dialog ends init with the no-network code.
        click("取消")
        assertTrue(settle { outcomes.isNotEmpty() })
        assertEquals(listOf("fail:${ErrorCode.NO_NETWORK_FAILED.code}"), outcomes)

        // The platform can't be reached: the privacy query fails and leaves no consent, yet the
        // game's update check still runs (and its failure is reported) before login fails.
        outcomes.clear()
        setNetwork(true)
        platformUnreachable()
        init()
        assertTrue(settle { outcomes.isNotEmpty() })
        assertTrue(settle { PlatformServer.requests().any { it.body.contains("\"event\":\"init_step\"") && it.body.contains("\"subStep\":\"3\"") } })
        // Brings the server back and drops the network again, so the next init starts at the
        // no-network dialog.
        PlatformServer.start()
        setNetwork(false)

        // Network back while the dialog is up: the chain goes on by itself, to a privacy update;
        // disagreeing ends init.
        outcomes.clear()
        // Published before init, so the privacy query finds an update to show once the network
        // returns.
        PlatformServer.publishPrivacyUpdate("隐私更新", "新的隐私声明")
        init()
        // The settings button is clicked first and the network is restored afterwards, so the
        // chain must go on while the dialog is still open.
        click("去设置")
        setNetwork(true)
        click("不同意")
        assertTrue(settle { outcomes.isNotEmpty() })
        assertEquals(listOf("fail:${ErrorCode.PROTOCOL_INIT_FAILED.code}"), outcomes)

        // Agreeing signs at the platform and init goes on.
        outcomes.clear()
        init()
        click("同意")
        assertTrue(settle { outcomes.isNotEmpty() })
        assertEquals(listOf("ok"), outcomes)
        // Agreeing must leave a sign request with agreed true in the server's log.
        assertTrue(PlatformServer.requests().any { it.path.endsWith("privacy/v1/sign") && it.body.contains("\"agreed\":true") })
        // Signed: the next init asks nothing.
        outcomes.clear()
        // Counting the requests first lets the check look only at the traffic of the last init.
        val before = PlatformServer.requests().size
        init()
        assertTrue(settle { outcomes.isNotEmpty() })
        assertEquals(listOf("ok"), outcomes)
        assertTrue(PlatformServer.requests().drop(before).none { it.path.endsWith("privacy/v1/sign") })
    }
}

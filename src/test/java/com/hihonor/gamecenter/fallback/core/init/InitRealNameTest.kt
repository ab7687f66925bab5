/*
 * Runs the fallback init against the local platform server with the account's real-name state set
 * for each case. Success results are recorded as the core's answer text, and failures as
 * "fail:code". In the first case, verification never completes, so the notification keeps coming
 * back until it is closed. In the second case, verification completes, and the answer JSON is
 * checked for the adult flag and a token.
 */
package com.hihonor.gamecenter.fallback.core.init

import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.click
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platformserver.PlatformServer

/** The real-name stage: its notification and how init ends with it. */
@RunWith(RobolectricTestRunner::class)
class InitRealNameTest {

    private val outcomes = mutableListOf<String>()

    private fun init() = GCJointSdk.init(AppParams.Builder().setAppId("app-1").setCpId("cp-1").build(), object : APICallback {
        override fun onSuccess(result: String) { outcomes.add(result) }
        override fun onFailure(errorCode: Int, errorMsg: String) { outcomes.add("fail:$errorCode") }
    })

    /**
     * Counts the verify calls the server saw, so the test can tell that a second verification
     * happened.
     */
    private fun verifies() = PlatformServer.requests().count { it.path.endsWith("realname/v1/verify") }

    /** One application per JVM: the SDK's singletons hold it, so the cases run in order here. */
    @Test
    fun realNameNotificationAndVerification() {
        startPlatform()
        device("player-1")
        // Not real-named and verification does not complete: the notification shows.
        PlatformServer.setRealName(null, verified = false, adult = false, verifiable = false)
        game { init() }
        click("返回实名认证")
        // Back to verification: verified again, still not done, so the notification is back.
        assertTrue(settle { verifies() >= 2 })
        // Init is still open while the notification is up, so no result has come yet.
        assertTrue(outcomes.isEmpty())
        click("关闭")
        assertTrue(settle { outcomes.isNotEmpty() })
        // Closing the notification ends init with the real-name cancel code.
        assertEquals(listOf("fail:${ErrorCode.REAL_NAME_INIT_CANCEL.code}"), outcomes)

        // Verification completes: init succeeds with the account's adult flag.
        outcomes.clear()
        // adult true must come back as isAdult in the init answer.
        PlatformServer.setRealName(null, verified = false, adult = true, verifiable = true)
        init()
        assertTrue(settle { outcomes.isNotEmpty() })
        val result = JSONObject(outcomes.single())
        assertTrue(result.getBoolean("isAdult"))
        assertFalse(result.getString("token").isEmpty())
    }
}

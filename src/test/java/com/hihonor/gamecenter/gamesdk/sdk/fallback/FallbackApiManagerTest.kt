/*
 * Checks how startInit answers GCJointSdk.init. With no device account, sign-in is refused, init
 * fails with SIGN_IN_AUTH, nothing is stored and the host adapter gets no login. Once an account
 * exists, the same callback sees success. By then the SDK settings already hold the token and the
 * logged-in flag. The callback's variables carry state between the two phases, so the refused case
 * must come first.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback

import com.hihonor.cloudservice.support.account.HonorIdSignInManager
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.talletra.sdk.honor.adapter.Tsdk
import com.tanwan.game.sdk.TWSDK
import com.tanwan.game.sdk.TWSDKParams
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * startInit's answers: a refused sign-in reaches APICallback.onFailure and no login reaches the host;
 * a success stores the token and the logged-in flag before the game hears of it.
 * One test: the refused sign-in opens the authorize page, which only the JVM's first test can see start.
 */
@RunWith(RobolectricTestRunner::class)
class FallbackApiManagerTest {

    @Test
    fun refusedSignInFailsInitThenASignedInAccountIsStored() {
        startPlatform()
        // No device account, so sign-in is refused.
        device(null)
        var code: Int? = null
        var token: String? = null
        // Read inside onSuccess, so it records whether the flag was already set when the game was
        // told.
        var loggedInAtSuccess = false
        val callback = object : APICallback {
            override fun onSuccess(result: String) {
                loggedInAtSuccess = SdkSettingsStore.isLoggedIn
                // The success result is JSON with a "token" field; getString throws if the field
                // is missing.
                token = JSONObject(result).getString("token")
            }
            override fun onFailure(errorCode: Int, errorMsg: String) { code = errorCode }
        }
        val params = AppParams.Builder().setAppId("app-1").setCpId("cp-1").build()
        game { GCJointSdk.init(params, callback) }
        assertTrue(settle { code != null })
        assertEquals(ErrorCode.SIGN_IN_AUTH.code, code)
        // A refused sign-in leaves the logged-in flag unset.
        assertFalse(SdkSettingsStore.isLoggedIn)

        // The host's adapter hears the same failure and hands the host no login.
        Tsdk.getInstance().initSDK(TWSDKParams(mapOf("appid" to "app-1", "cpid" to "cp-1")))
        // The adapter logs its init failure under the "tanwan" tag; the check matches the start of
        // the message only.
        assertTrue(settle { ShadowLog.getLogsForTag("tanwan").any { it.msg.startsWith("渠道init失败") } })
        // Checked right after the log appears: no login result was handed to the host.
        assertTrue(TWSDK.getInstance().results.none { it.code == TWSDK.LOGIN_RESULT })

        // With an account the init succeeds: token and logged-in flag are stored before the game hears.
        HonorIdSignInManager.setDeviceAccount("player-1")
        GCJointSdk.init(params, callback)
        assertTrue(settle { token != null })
        // The token given to the game equals the one stored in SdkSettingsStore.
        assertEquals(token, SdkSettingsStore.accessToken)
        assertTrue(loggedInAtSuccess)
    }
}

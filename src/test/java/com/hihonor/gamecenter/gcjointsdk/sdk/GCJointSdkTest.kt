/*
 * Reports a role after init, once with the platform reachable and once with it unreachable, and
 * checks both what the callback got and what the platform received. Answer stores whichever
 * outcome arrives, in volatile fields because settle polls them while the SDK answers.
 */
package com.hihonor.gamecenter.gcjointsdk.sdk

import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.model.UserGameInfoParam
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.platformUnreachable
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platformserver.PlatformServer

/** The role report as the game calls it: GCJointSdk.reportUserGameInfoData answers through its APICallback. */
@RunWith(RobolectricTestRunner::class)
class GCJointSdkTest {

    private class Answer : APICallback {
        @Volatile var result: String? = null
        @Volatile var code: Int? = null
        override fun onSuccess(result: String) { this.result = result }
        override fun onFailure(errorCode: Int, errorMsg: String) { code = errorCode }
        /**
         * True once either callback has run.
         */
        fun done() = result != null || code != null
    }

    @After
    fun tearDown() {
        // Points the platform settings back after platformUnreachable, so a later test in the same
        // JVM reaches the platform.
        startPlatform()
    }

    @Test
    fun roleReportAnswersSuccessAndTheServersFailure() {
        startPlatform()
        device()
        val init = Answer()
        game { GCJointSdk.init(AppParams.Builder().setAppId("app-1").setCpId("cp-1").build(), init) }
        assertTrue(settle { init.result != null })

        // Level 12 and the extra map are checked below as they arrived on the wire.
        val role = UserGameInfoParam("r1", "hero", 12, "s1", "one", "0", mapOf("combatValue" to "900"))
        val ok = Answer()
        GCJointSdk.reportUserGameInfoData(role, ok)
        assertTrue(settle { ok.done() })
        assertEquals("Report Success", ok.result)
        // single() also proves that the report was sent only once.
        val sent = JSONObject(PlatformServer.requests().single { it.path.endsWith("role/v1/report") }.body)
        assertEquals(12, sent.getInt("roleLevel"))
        // extInfo travels as a JSON string inside the body, so it has to be parsed a second time.
        assertEquals("900", JSONObject(sent.getString("extInfo")).getString("combatValue"))

        // The platform cannot be reached: the report's failure reaches the callback.
        platformUnreachable()
        val failed = Answer()
        GCJointSdk.reportUserGameInfoData(role, failed)
        assertTrue(settle { failed.done() })
        // Only a non-zero code is required, whatever the exact failure.
        assertNotEquals(0, failed.code)
    }
}

/*
 * Checks that each status from starting the risk engine travels from the initializer's callback
 * through FallbackApiManager to the platform as an E35 event. reports() parses the event posts the
 * platform recorded, and failures() turns each failed report's failedReason JSON into a map from
 * status to message. The test first reads the report that the init itself produced, then calls the
 * initializer directly twice and the manager's private report method by reflection with more
 * statuses. It counts the reports after each step, because every status adds exactly one.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hihonor.gamecenter.gamesdk.sdk.fallback.FallbackApiManager
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platformserver.PlatformServer

/**
 * One game session (the risk engine starts once per process): the status of its start
 * goes to the core (server_report_bangcle_init_status), which reports it to the platform as event
 * E35 with the status mapped to its reason.
 */
@RunWith(RobolectricTestRunner::class)
class BangcleInitializerTest {

    /** eventData of the E35 reports the platform received, oldest first. */
    private fun reports(): List<JsonObject> = PlatformServer.requests().filter { it.path.endsWith("event/v1/report") }
        .map { JsonParser.parseString(it.body).asJsonObject }
        .filter { it["eventCode"]?.asString == "E35" }.map { it["eventData"].asJsonObject }

    /** The failed statuses reported, each with its reason, in any order (the reports run in parallel). */
    private fun failures(): Map<Int, String?> = reports().filter { it["success"].asInt == 0 }
        .map { JsonParser.parseString(it["failedReason"].asString).asJsonObject }
        .associate { it["sdkInitStatus"].asInt to it["message"]?.asString }

    @Test
    fun initStatusReachesThePlatform() {
        startPlatform()
        device()
        // Counts init successes; a failed init throws instead of counting.
        var inits = 0
        val activity = game {
            GCJointSdk.init(AppParams.Builder().setAppId("app-1").setCpId("cp-1").build(), object : APICallback {
                override fun onSuccess(result: String) { inits++ }
                override fun onFailure(errorCode: Int, errorMsg: String) = throw AssertionError("init $errorCode $errorMsg")
            })
        }
        assertTrue("init", settle { inits == 1 })

        // The init answer carries no OAID (nothing here provides one): the engine is not started (-2).
        assertTrue(settle { reports().size == 1 })
        // failures() is keyed by status, so a second report with the same status would replace the
        // first in the map.
        assertEquals(mapOf(-2 to "fail_parameter_is_empty"), failures())

        // With every parameter the engine starts (0), and only once (-4); each status goes the way
        // the init's does.
        val send = FallbackApiManager::class.java.getDeclaredMethod(
            "reportBangcleInitStatus", Int::class.javaPrimitiveType, String::class.java
        ).apply { isAccessible = true }
        // The statuses in the order the initializer's callback gave them.
        val statuses = mutableListOf<Int>()
        // The first call starts the engine and answers 0; the second call finds it already started
        // and answers -4.
        repeat(2) {
            BangcleInitializer.initialize(activity, "oaid-1", "token", "1.0", 1000) { code, message ->
                statuses.add(code)
                // FallbackApiManager is passed as the receiver, because the method belongs to that
                // object's instance.
                send.invoke(FallbackApiManager, code, message)
            }
        }
        assertEquals(listOf(0, -4), statuses)
        // One report from the init plus one for each call: 1 + 2 = 3.
        assertTrue(settle { reports().size == 3 })
        val started = reports().filter { it["success"].asInt == 1 }
        assertEquals(1, started.size)
        // A success report carries no failedReason field at all.
        assertFalse(started[0].has("failedReason"))
        assertEquals("fail_init_multiple_times", failures()[-4])

        // A start that crashed the process (-3) and a failed start (1001, its own message).
        send.invoke(FallbackApiManager, -3, "")
        send.invoke(FallbackApiManager, 1001, "engine timeout")
        // The two direct reports take the count from 3 to 5.
        assertTrue(settle { reports().size == 5 })
        assertEquals("fail_no_need_init_by_crash", failures()[-3])
        // For a status with no mapped reason, the report carries the message it was given.
        assertEquals("engine timeout", failures()[1001])
    }
}

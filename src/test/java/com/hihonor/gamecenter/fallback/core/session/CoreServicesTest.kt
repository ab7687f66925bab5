/*
 * Runs one initialized game session and calls the small services across the fallback link. The
 * session is looked up in SessionManager by package, uid and pid. Its core then stores and reads
 * each preference type, shows a toast, checks SDK visibility and kills the process.
 * FallbackApiManager calls cover the SDK side: update check, data report and run-invisible. The
 * order matters: everything after init needs the session from SessionManager, and scheduleUnbind
 * must come last because it removes that session.
 */
package com.hihonor.gamecenter.fallback.core.session

import android.os.Process
import com.hihonor.gamecenter.gamesdk.common.framework.data.EventBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.RunInvisibleBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ToastBean
import com.hihonor.gamecenter.gamesdk.sdk.fallback.FallbackApiManager
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer

/**
 * One game session (the SDK's singletons outlive a test's application): the small
 * services each side offers the other over the fallback link, ending with the session's end.
 */
@RunWith(RobolectricTestRunner::class)
class CoreServicesTest {

    /**
     * Platform event reports whose JSON body names the given event, so each check matches only its
     * own event.
     */
    private fun events(name: String) = PlatformServer.requests().filter { it.path.endsWith("ha/v1/event") && it.body.contains("\"event\":\"$name\"") }

    @Test
    fun coreAndSdkServices() {
        startPlatform()
        device()
        var inits = 0
        val activity = game {
            GCJointSdk.init(AppParams.Builder().setAppId("app-1").setCpId("cp-1").build(), object : APICallback {
                override fun onSuccess(result: String) { inits++ }
                // Any init failure throws out of the test at once, with the error code and message
                // in the assertion text.
                override fun onFailure(errorCode: Int, errorMsg: String) = throw AssertionError("init $errorCode $errorMsg")
            })
        }
        assertTrue("init", settle { inits == 1 })
        // The same key that the session was registered under for this process, so the lookup finds
        // the live session.
        val key = SessionKey(RuntimeEnvironment.getApplication().packageName, Process.myUid(), Process.myPid())
        val session = SessionManager.instance[key]!!
        val core = session.core

        // After init the SDK tells the core it started; the core reports it.
        assertTrue(settle { events("sdk_initiate").isNotEmpty() })

        // Preferences: each type goes to its own slot and comes back from the game's store.
        for (value in listOf<Any>(42L, "text", 7, true, 1.5f)) {
            val stored = mutableListOf<Boolean>()
            core.put("test_$value", value) { stored.add(it) }
            assertTrue(settle { stored == listOf(true) })
            val read = mutableListOf<Any?>()
            // The default has the same type as the stored value, so for 42L the read passes 0L and
            // must come back as 42L, not the default.
            val default: Any = when (value) { is Long -> 0L; is String -> ""; is Int -> 0; is Boolean -> false; else -> 0f }
            core.readValue("test_$value", default) { read.add(it) }
            assertTrue("read $value", settle { read == listOf(value) })
        }

        // A read the game's store can't answer (a value of another type) gives the default.
        val kept = mutableListOf<Boolean>()
        // A String is stored under test_kind, and it is then read with a Long default of 5L. The
        // read must return 5L because the store cannot give a Long for that key.
        core.put("test_kind", "text") { kept.add(it) }
        assertTrue(settle { kept == listOf(true) })
        val fallback = mutableListOf<Long>()
        core.readValue("test_kind", 5L) { fallback.add(it) }
        assertTrue(settle { fallback == listOf(5L) })

        // Toast and visibility.
        val toasted = mutableListOf<Boolean>()
        core.showToast(ToastBean("hello")) { toasted.add(it) }
        // The callback's true alone is not enough; the toast text must also have reached the
        // shadowed toast.
        assertTrue(settle { toasted == listOf(true) && ShadowToast.getTextOfLatestToast() == "hello" })
        val visible = mutableListOf<Boolean>()
        core.checkSdkVisible { visible.add(it) }
        assertTrue(settle { visible == listOf(true) })

        // Check update: no newer version on the platform.
        val update = mutableListOf<String>()
        FallbackApiManager.checkUpdate(object : APICallback {
            override fun onSuccess(result: String) { update.add(result) }
            override fun onFailure(errorCode: Int, errorMsg: String) { update.add("fail $errorCode") }
        })
        assertTrue(settle { update.isNotEmpty() })
        // The exact JSON string is compared, so any added field or any change in formatting fails
        // this check.
        assertEquals("{\"hasNewVersion\":false}", update[0])

        // Report data reaches the platform.
        FallbackApiManager.reportData(activity, EventBean("test_event", "{\"k\":1}"))
        assertTrue(settle { events("test_event").any { it.body.contains("k") } })

        // Run invisible with everything finished: the session's dialog queue is replaced.
        val queue = session.dialog
        FallbackApiManager.runInvisible(RunInvisibleBean(true))
        assertTrue(settle { session.dialog !== queue })

        // Kill process: the game's activities finish and the process is killed.
        core.killProcessDelayed("1")
        // Both the game's activity finishing and the shadowed kill of this pid must be seen.
        assertTrue(settle { activity.isFinishing && ShadowProcess.wasKilled(Process.myPid()) })

        // Session end: the core unbinds, the SDK confirms the disconnect, the session is gone.
        session.scheduleUnbind()
        // The session is gone only after the unbind and the disconnect are confirmed, so this
        // waits for the manager's entry to be cleared.
        assertTrue(settle { SessionManager.instance[key] == null })
    }
}

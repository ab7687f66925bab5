/*
 * Drives GCJointSdk.init through its update screens against the platform server that startPlatform
 * brings up. First the account service's APK is offered and installed. Then a newer game version
 * is downloaded, and a later non-forced prompt is dismissed. Last, an installer page given a
 * missing file is checked for a single outcome. fileServer supplies the download URLs,
 * installIntents picks the APK install intents out of the recorded started intents, and
 * assertProviderUri checks each of them. The stages share the outcomes list and the recorded
 * intents, so each stage clears them first. The stages must keep this order, because the SDK's
 * singletons carry each stage's state into the next.
 */
package com.hihonor.gamecenter.fallback.core.init

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.hihonor.cloudservice.support.account.HonorIdSignInManager
import com.hihonor.gamecenter.fallback.core.update.InstallHonorIdActivity
import com.hihonor.gamecenter.fallback.core.update.InstallListener
import com.hihonor.gamecenter.gamesdk.sdk.ActivityTracker
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.click
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.shownDialogs
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.hihonor.gamecenter.testsupport.SdkTestSupport.started
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformserver.PlatformServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** The init chain's update screens: the account service's install and the game's own update. */
@RunWith(RobolectricTestRunner::class)
class InitUpdateScreensTest {

    /**
     * Each init answer adds one entry, "ok" or "fail:<code>", so comparing the whole list also
     * proves that init answered exactly once.
     */
    private val outcomes = mutableListOf<String>()

    /**
     * The same app and cp ids on every call, so a repeated init runs the chain again for the same
     * game.
     */
    private fun init() = GCJointSdk.init(AppParams.Builder().setAppId("app-1").setCpId("cp-1").build(), object : APICallback {
        override fun onSuccess(result: String) { outcomes.add("ok") }
        override fun onFailure(errorCode: Int, errorMsg: String) { outcomes.add("fail:$errorCode") }
    })

    /** Serves a small file for any path, as a download server does. */
    private fun fileServer(): String {
        // Port 0 lets the system pick a free port on the loopback interface; the chosen port is
        // read back from server.address for the returned URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val bytes = ByteArray(4096) { it.toByte() }
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The base URL ends in "/", so callers append a file name such as "hihonor-id.apk" and the
        // "/" context serves it.
        return "http://127.0.0.1:${server.address.port}/"
    }

    /**
     * Only view intents with the APK MIME type count as installs; other intents the SDK starts are
     * ignored.
     */
    private fun installIntents() = started.filter {
        it.action == Intent.ACTION_VIEW && it.type == "application/vnd.android.package-archive"
    }

    /**
     * The APK must be handed over as a content URI under the application's own
     * ".gcjoint.fileprovider" authority, not as a file path.
     */
    private fun assertProviderUri(intent: Intent) {
        val uri = intent.data!!
        assertEquals("content", uri.scheme)
        assertEquals(RuntimeEnvironment.getApplication().packageName + ".gcjoint.fileprovider", uri.authority)
    }

    /** One application per JVM: the SDK's singletons hold it, so the cases run in order here. */
    @Test
    fun accountServiceInstallThenGameUpdate() {
        startPlatform()
        val files = fileServer()
        // The account service is not on the device; the platform offers its APK.
        HonorIdSignInManager.setDeviceAccount("player-1")
        PlatformServer.publishAccountServiceApk(80300400, "8.3.4", files + "hihonor-id.apk")
        game { init() }
        assertTrue(settle { installIntents().isNotEmpty() })
        // single() fails if the SDK started the install more than once.
        val install = installIntents().single()
        assertProviderUri(install)
        // The installer finishes: the service is there and InstallHonorIdActivity hears the result.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.hihonor.id"; versionCode = 80300400 })
        // The install page must be the top activity here; the cast fails otherwise.
        val installer = ActivityTracker.getTopActivity() as InstallHonorIdActivity
        // Delivers RESULT_OK for the same install intent, which lets the page resume the init
        // chain.
        shadowOf(installer).receiveResult(install, Activity.RESULT_OK, null)
        assertTrue(settle { outcomes.isNotEmpty() })
        assertEquals(listOf("ok"), outcomes)

        // A newer game version: the player agreed to the privacy statement, so the update check
        // runs; "直接下载更新" downloads it and hands it to the installer.
        outcomes.clear()
        started.clear()
        val app = RuntimeEnvironment.getApplication()
        PlatformServer.publishGameVersion(app.packageName, 999, files + "game.apk")
        init()
        // Clicks the dialog button with this exact text; the text must match the SDK's label.
        click("直接下载更新")
        assertTrue(settle { installIntents().isNotEmpty() })
        assertProviderUri(installIntents().single())
        // Shows the install came from the platform's update check and not from an earlier stage.
        assertTrue(PlatformServer.requests().any { it.path.endsWith("app/v1/update") })

        // The update is not forced: the back key leaves it and init goes on (the day's prompt
        // time is forgotten, so it is offered again).
        outcomes.clear()
        // commit() writes at once, so the init on the next line already sees no recorded prompt
        // time.
        app.getSharedPreferences("gc_sdk_sp_name", 0).edit().remove("sp_key_force_update_show_time").commit()
        init()
        assertTrue(settle { shownDialogs().isNotEmpty() })
        // The last dialog shown is the update prompt; backing out of it must let init finish with
        // "ok".
        shownDialogs().last().onBackPressed()
        assertTrue(settle { outcomes.isNotEmpty() })
        assertEquals(listOf("ok"), outcomes)

        // An installer that can't start reports its outcome once, not again as the page closes.
        val heard = mutableListOf<String>()
        // A path that does not exist, so the install cannot start.
        InstallHonorIdActivity.start(5L, ActivityTracker.getTopActivity()!!, "/no/such.apk", true, "t-missing", object : InstallListener {
            override fun onInstalled() { heard.add("installed") }
            override fun onNotInstalled() { heard.add("not installed") }
            override fun onInstallFailed() { heard.add("failed") }
        })
        // Takes the intent that start() issued and builds the page from it, so the page runs its
        // full lifecycle from setup to destroy.
        val page = shadowOf(app).nextStartedActivity
        Robolectric.buildActivity(InstallHonorIdActivity::class.java, page).setup().destroy()
        // Exactly one entry: destroying the page after its outcome adds nothing more.
        assertEquals(listOf("installed"), heard)
    }
}

/*
 * Drives the core's download and jump actions against the SDK after a full init, and checks what
 * reaches the market, the browser, the installer, the download flow and the game-center download
 * service. A loopback HTTP server serves a whole APK and one that stalls halfway, and two latches
 * line the stall up with the test thread. One test method runs the init once and then calls each
 * case in turn on the same Session, so the cases share the server, the session and the
 * started-intent list, and their order matters. The market jumps run first, right after the list
 * is cleared, so started.last() is always the intent of the jump just made.
 */
package com.hihonor.gamecenter.gamesdk.sdk.update

import android.content.ComponentName
import android.content.Intent
import android.os.Process
import com.hihonor.gamecenter.exdownload.ExDownloader
import com.hihonor.gamecenter.fallback.core.bean.AppInfoBtoBean
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.session.SessionKey
import com.hihonor.gamecenter.fallback.core.session.SessionManager
import com.hihonor.gamecenter.fallback.core.update.listener.SelfUpdateCheckListener
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpMarketDetailBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.StartDownloadBean
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadByGcOrMarket
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadListener
import com.hihonor.gamecenter.gameservice.ExDownloadService
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.hihonor.gamecenter.testsupport.SdkTestSupport.started
import com.sun.net.httpserver.HttpServer
import com.talletra.sdk.honor.adapter.Tsdk
import com.tanwan.game.sdk.TWSDK
import com.tanwan.game.sdk.TWSDKParams
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The core's client_* download actions answered by the SDK after a real init (fallback path). */
@RunWith(RobolectricTestRunner::class)
class UpdateClientManagerTest {

    /**
     * Byte i holds i.toByte(), so the 20,000 bytes cycle through all 256 values, and a dropped or
     * shifted chunk fails the byte comparison.
     */
    private val apk = ByteArray(20_000) { it.toByte() }
    /**
     * The test counts this down to let /slow.apk send its second half; tearDown counts it down
     * too, so a stalled handler never waits out its 10 s.
     */
    private val release = CountDownLatch(1)
    /**
     * /slow.apk counts this down once 10,000 bytes are flushed, which tells the cancel case that
     * the download is running.
     */
    private val halfSent = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var session: Session

    /**
     * One init per JVM: the SDK registers its activity tracker with the first Application only, so
     * the cases run in one test.
     */
    @Test
    fun coreDownloadActionsReachDownloadManagerMarketAndInstaller() {
        // Port 0 takes a free loopback port, and url() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Declares the full length and writes the whole APK at once.
            createContext("/game.apk") { ex -> ex.sendResponseHeaders(200, apk.size.toLong()); ex.responseBody.use { it.write(apk) } }
            createContext("/slow.apk") { ex ->
                ex.sendResponseHeaders(200, apk.size.toLong())
                // Sends 10,000 of the declared 20,000 bytes, then blocks until release or 10 s
                // before sending the rest, so the client is still mid-download when the cancel
                // arrives.
                ex.responseBody.use { out ->
                    out.write(apk, 0, 10_000); out.flush(); halfSent.countDown()
                    release.await(10, TimeUnit.SECONDS); out.write(apk, 10_000, 10_000)
                }
            }
            start()
        }
        startPlatform()
        device()
        // The init runs inside game {}, before the activity is created, the way a game calls it.
        game { Tsdk.getInstance().initSDK(TWSDKParams(mapOf("appid" to "app-1", "cpid" to "cp-1"))) }
        // Waits for the host's login result before any of the core's actions are sent.
        assertTrue(settle { TWSDK.getInstance().results.any { it.code == TWSDK.LOGIN_RESULT } })
        val app = RuntimeEnvironment.getApplication()
        // The session is looked up by package, uid and pid; the !! fails the test if the init made
        // none for this process.
        session = SessionManager.instance[SessionKey(app.packageName, Process.myUid(), Process.myPid())]!!
        // Drops the intents started during init, so the jump case sees only its own.
        started.clear()
        marketDetailJumpTakesEachOfItsThreeRoutes()
        startDownloadDownloadsThenInstallPackageStartsTheInstaller()
        downloadCancelCancelsTheRunningDownload()
        downloadErrorReachesTheCore()
        gameCenterDownloadPublishesProgressToTheCallback()
    }

    @After
    fun tearDown() {
        // Lets a handler still parked on the latch finish before the server stops.
        release.countDown()
        server.stop(0)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Records how a self-update download ended; the fields are volatile because the callbacks may
     * run on a thread other than the one settle polls from.
     */
    private class Outcome : DownloadListener() {
        @Volatile var path: String? = null
        @Volatile var canceled = false
        @Volatile var failed = false
        override fun success(filePath: String) { path = filePath }
        override fun cancel() { canceled = true }
        override fun error() { failed = true }
    }

    /**
     * Discards the self-update check results, since these cases look only at the download outcome.
     */
    private val noCheck = object : SelfUpdateCheckListener {
        override fun onResult(hasVersion: Boolean) {}
        override fun onError(errorCode: Int, errorMsg: String) {}
        override fun onCancel() {}
    }

    private fun startDownloadDownloadsThenInstallPackageStartsTheInstaller() {
        val outcome = Outcome()
        session.updateChecker.downloadSelfUpdate(AppInfoBtoBean(packageName = "com.game.one", apkUrl = url("/game.apk")), noCheck, outcome)
        // Waits for an intent typed as an APK, which is the installer being started after the
        // download.
        assertTrue(settle { started.any { it.type == "application/vnd.android.package-archive" } })
        // The saved file must hold exactly the bytes that were served.
        assertArrayEquals(apk, File(outcome.path!!).readBytes())
        // No other intent in the list carries a type, so single() picks the installer's, whose URI
        // ends with the package name plus ".apk".
        assertTrue(started.single { it.type != null }.data.toString().endsWith("com.game.one.apk"))
    }

    private fun downloadCancelCancelsTheRunningDownload() {
        val outcome = Outcome()
        session.updateChecker.downloadSelfUpdate(AppInfoBtoBean(packageName = "com.game.two", apkUrl = url("/slow.apk")), noCheck, outcome)
        // Waits until half the APK is out, so the cancel meets a download in progress.
        assertTrue(halfSent.await(10, TimeUnit.SECONDS))
        // The progress log line shows that the SDK has begun reporting the partial download.
        assertTrue(settle { ShadowLog.getLogsForTag("GameSDK_UpdateChecker").any { it.msg.startsWith("onDownloadResult progress") } })
        // The core's download_cancel action; the api manager's log line below confirms it was
        // answered.
        session.core.startDownload(StartDownloadBean(downLoadState = "download_cancel"))
        assertTrue(settle { ShadowLog.getLogsForTag("GameSDK_ApiManager").any { it.msg == "startDownload onSuccess download_cancel" } })
        // Lets the server finish writing so its handler returns; the outcome must still be a
        // cancel, with no file path.
        release.countDown()
        assertTrue(settle { outcome.canceled })
        assertEquals(null, outcome.path)
    }

    private fun downloadErrorReachesTheCore() {
        val outcome = Outcome()
        // No context serves /missing.apk, so the server answers with a 404 and the download must
        // end in error().
        session.updateChecker.downloadSelfUpdate(AppInfoBtoBean(packageName = "com.game.three", apkUrl = url("/missing.apk")), noCheck, outcome)
        assertTrue(settle { outcome.failed })
    }

    private fun marketDetailJumpTakesEachOfItsThreeRoutes() {
        session.core.jumpMarketDetail(JumpMarketDetailBean(type = "jump_resource_app_market", packageName = "com.game.one"))
        assertTrue(settle { started.any { it.`package` == "com.hihonor.appmarket" } })
        assertEquals("market://details?id=com.game.one&autoDownload=1", started.last().dataString)

        session.core.jumpMarketDetail(JumpMarketDetailBean(type = "jump_resource_game_center", packageName = "com.game.one", isAutoDownload = true))
        assertTrue(settle { started.any { it.scheme == "gamecenter" } })
        val pkg = RuntimeEnvironment.getApplication().packageName
        assertEquals("gamecenter://contents?pageid=1002&apkname=$pkg&thirdsourceid=$pkg&autodownload=1", started.last().dataString)

        // Browser route: the deep link opens as a plain ACTION_VIEW on its https URI.
        session.core.jumpMarketDetail(JumpMarketDetailBean(type = "jump_resource_open_browser", deepLinkUrl = "https://example.org/game"))
        assertTrue(settle { started.any { it.scheme == "https" } })
        assertEquals(Intent.ACTION_VIEW, started.last().action)
    }

    private fun gameCenterDownloadPublishesProgressToTheCallback() {
        val app = RuntimeEnvironment.getApplication()
        // Creates the download service in-process; its requests list records what clients sent to
        // it.
        val service = Robolectric.buildService(ExDownloadService::class.java).create().get()
        // Makes bindService for this action and package return this service's binder, so the SDK
        // talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(ExDownloader.ACTION_EX_DOWNLOAD).setPackage(ExDownloader.GAME_CENTER_PKG),
            ComponentName(ExDownloader.GAME_CENTER_PKG, ExDownloadService::class.java.name), service.onBind(null)
        )
        DownloadByGcOrMarket.go2GcDownload("com.game.one")
        // The log line shows that the progress callback reached 100.
        assertTrue(settle { ShadowLog.getLogsForTag("GameSDK_DownloadByGcOrMarket").any { it.msg.startsWith("onPublish progress -> 100") } })
        // Exactly one request reached the service, and it carries the package that was asked for.
        assertEquals("com.game.one", service.requests.single().getString("pkgName"))
    }
}

/*
 * Drives the SDK's remote path. The platform's game-center service package is installed at a known
 * version, and bindService for its action is pointed at a GameCenterSdkService built in-process.
 * Init through the Tsdk adapter must then log in, keep the game alive and report risk status
 * through that service. The same session is used for the next steps: role report, download and
 * install of an APK, core version, community jump, and the download and alive flags. answers and
 * answer() collect the APICallback results so each call can be checked on its own. Everything runs
 * in one test, and the steps depend on the order shown.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Process
import com.hihonor.gamecenter.fallback.core.bean.AppInfoBtoBean
import com.hihonor.gamecenter.fallback.core.session.SessionKey
import com.hihonor.gamecenter.fallback.core.session.SessionManager
import com.hihonor.gamecenter.fallback.core.update.listener.SelfUpdateCheckListener
import com.hihonor.gamecenter.gamesdk.sdk.download.DownloadListener
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.data.GetCoreVersionBean
import com.hihonor.gamecenter.gamesdk.sdk.service.ClientConnection
import com.hihonor.gamecenter.gameservice.GameCenterSdkService
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.GetCoreVersionCallback
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.hihonor.gamecenter.testsupport.SdkTestSupport.started
import com.talletra.sdk.honor.adapter.Tsdk
import com.tanwan.game.sdk.TWSDK
import com.tanwan.game.sdk.TWSDKParams
import com.tanwan.game.sdk.TWUserExtraData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformserver.PlatformServer
import java.util.Collections

/** The remote path through ClientConnection to the game-center service stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiManagerRemoteTest {

    /**
     * Synchronized because callbacks may arrive off the test thread while settle checks the list.
     */
    private val answers = Collections.synchronizedList(mutableListOf<String>())

    private val callback = object : APICallback {
        override fun onSuccess(result: String) { answers.add(result) }
        override fun onFailure(errorCode: Int, errorMsg: String) { answers.add("failure $errorCode") }
    }

    /**
     * Clears old answers, sends the call and waits for a reply. single() then fails if the call
     * answered more than once.
     */
    private fun answer(send: () -> Unit): String {
        answers.clear()
        send()
        assertTrue(settle { answers.isNotEmpty() })
        return answers.single()
    }

    /** One init per JVM (the SDK's singletons hold the first one), so the cases run in one test. */
    @Test
    fun initLoginRoleReportAndTheServiceOnlyActionsGoTheRemoteWay() {
        val app = RuntimeEnvironment.getApplication()
        startPlatform()
        device()
        // This versionName and longVersionCode are the values getCoreVersion must return later.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = ClientConnection.SERVICE_PACKAGE; versionName = "16.0.7.100"; longVersionCode = 160007100
        })
        val service = Robolectric.buildService(GameCenterSdkService::class.java).create().get()
        // Any bindService for the service action and package gets the built service's binder, so
        // the remote calls reach it in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(ClientConnection.SERVICE_ACTION).setPackage(ClientConnection.SERVICE_PACKAGE),
            ComponentName(ClientConnection.SERVICE_PACKAGE, GameCenterSdkService::class.java.name), service.onBind(null)
        )

        game { Tsdk.getInstance().initSDK(TWSDKParams(mapOf("appid" to "app-1", "cpid" to "cp-1"))) }
        // A LOGIN_RESULT seen by the host SDK shows that the adapter's init finished and logged
        // in.
        assertTrue(settle { TWSDK.getInstance().results.any { it.code == TWSDK.LOGIN_RESULT } })
        // Init went the remote way: the service was asked to keep the game alive after the sdk initiate.
        assertTrue(settle { app.packageName in service.alive })
        // The risk engine's status went through the service to the core, which reports it (E35).
        assertTrue(settle { PlatformServer.requests().any { it.path.endsWith("event/v1/report") && it.body.contains("E35") } })

        // dataType 2 with these role fields; the role report check below looks for the role name
        // "hero" in the request body.
        Tsdk.getInstance().submitExtraData(TWUserExtraData().apply {
            dataType = 2; roleID = "r1"; roleName = "hero"; roleLevel = "13"; serverID = "s1"; serverName = "one"; power = 950
        })
        assertTrue(settle { PlatformServer.requests().any { it.path.endsWith("role/v1/report") && it.body.contains("hero") } })

        // The core's client_start_download / client_install_package_normal over the remote link.
        val apk = ByteArray(5_000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/g.apk") { ex -> ex.sendResponseHeaders(200, apk.size.toLong()); ex.responseBody.use { it.write(apk) } }
            start()
        }
        val session = SessionManager.instance[SessionKey(app.packageName, Process.myUid(), Process.myPid())]!!
        // A listener that does nothing; only the install intent started after the download is
        // checked.
        val noCheck = object : SelfUpdateCheckListener {
            override fun onResult(hasVersion: Boolean) {}
            override fun onError(errorCode: Int, errorMsg: String) {}
            override fun onCancel() {}
        }
        session.updateChecker.downloadSelfUpdate(AppInfoBtoBean(packageName = "com.game.one", apkUrl = "http://127.0.0.1:${server.address.port}/g.apk"), noCheck, object : DownloadListener() {})
        assertTrue(settle { started.any { it.type == "application/vnd.android.package-archive" } })
        // Stops the server at once with no delay, after the install intent has been seen.
        server.stop(0)

        val versions = Collections.synchronizedList(mutableListOf<GetCoreVersionBean>())
        GCJointSdk.getCoreVersion(object : GetCoreVersionCallback {
            override fun onSuccess(coreVersion: GetCoreVersionBean) { versions.add(coreVersion) }
            override fun onFailure() {}
        })
        assertTrue(settle { versions.isNotEmpty() })
        // Equals the version name and code installed for the service package at the start, so the
        // answer came from the package manager data.
        assertEquals(GetCoreVersionBean("16.0.7.100", 160007100), versions.single())

        // With no activity able to handle the community intent, the jump fails with the
        // not-configured code.
        assertEquals("failure ${ErrorCode.NO_GAME_COMMUNITY_CONFIGURED.code}", answer { ApiManager.jumpCommunity(callback) })
        val community = Intent(Intent.ACTION_VIEW, Uri.parse("gamecenter://community?pkgname=${app.packageName}"))
            .setPackage(ClientConnection.SERVICE_PACKAGE)
        shadowOf(app.packageManager).addResolveInfoForIntent(community, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = ClientConnection.SERVICE_PACKAGE; name = "Community" }
        })
        assertEquals("jump to community success", answer { ApiManager.jumpCommunity(callback) })
        // The started intent must carry the same URI, including the pkgname query.
        assertTrue(started.any { it.data == community.data })

        ApiManager.keepDownload("com.game.two")
        // keepDownload reaches the service's downloads set, and queryDownload then answers "true"
        // for that package.
        assertTrue(settle { "com.game.two" in service.downloads })
        assertEquals("true", answer { ApiManager.queryDownload("com.game.two", callback) })
        // unApplyRes removes the game from the service's alive set; after it, the same query
        // answers "false".
        ApiManager.unApplyRes()
        assertTrue(settle { app.packageName !in service.alive })
        assertEquals("false", answer { ApiManager.queryDownload("com.game.two", callback) })
    }
}

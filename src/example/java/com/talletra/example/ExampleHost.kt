package com.talletra.example

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import com.hihonor.cloudservice.support.account.HonorIdSignInManager
import com.talletra.sdk.honor.adapter.Tsdk
import com.tanwan.game.sdk.TWPayParams
import com.tanwan.game.sdk.TWSDK
import com.tanwan.game.sdk.TWSDKParams
import com.tanwan.game.sdk.TWUserExtraData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformserver.PlatformServer
import java.time.Duration

/**
 * The example host: does the aggregator's part and no more. Under Robolectric it starts a game
 * activity, hands it to the host stand-in (TWSDK), starts the platform server stand-in on 127.0.0.1
 * with the settings pointing at it, then calls Tsdk as an aggregator does and prints each result
 * the host receives. Run it with `mvn -q -Pexample test`; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        val base = PlatformServer.start()
        System.setProperty("tanwan.http.base", base)
        println("example: platform server stand-in at $base")

        // The device: a signed-in account and the account service installed.
        HonorIdSignInManager.setDeviceAccount("player-1")
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.hihonor.id"; versionCode = 100 })

        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        TWSDK.getInstance().setContext(game)
        TWSDK.getInstance().listener = TWSDK.ResultListener {
            println("host received: code=${it.code} msg=${it.msg}")
        }

        val sdk = Tsdk.getInstance()
        sdk.initSDK(TWSDKParams(mapOf("appid" to "example-app", "cpid" to "example-cp")))
        settle()
        sdk.loginSDK()
        settle { TWSDK.getInstance().results.any { it.code == TWSDK.LOGIN_RESULT } }

        sdk.submitExtraData(TWUserExtraData().apply {
            dataType = 3; roleID = "r1"; roleName = "hero"; roleLevel = "12"; serverID = "s1"; serverName = "one"; power = 900
        })
        sdk.submitExtraData(TWUserExtraData().apply {
            dataType = 2; roleID = "r1"; roleName = "hero"; roleLevel = "13"; serverID = "s1"; serverName = "one"; power = 950
        })
        settle()

        sdk.paySDK(TWPayParams().apply {
            orderID = "order-1"; productId = "gem-60"; productName = "60 gems"; productDesc = "gems"; price = 6.0
        })
        settle { TWSDK.getInstance().results.any { it.code in listOf(10, 11, 33) } }

        sdk.logoutSDK()
        settle()
        sdk.exit()
        settle()
        println("example: done")
    }

    /** Lets the SDK's threads and the main looper run for [millis], or until [done] holds (at most 30 s). */
    private fun settle(millis: Long = 3_000, done: (() -> Boolean)? = null) {
        val end = System.currentTimeMillis() + if (done == null) millis else 30_000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done?.invoke() == true) return
        }
    }
}

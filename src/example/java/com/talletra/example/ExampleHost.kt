/*
 * Drives the SDK through one whole game session inside a Robolectric run and prints what comes
 * back. The steps run in a fixed order: server and device state, then the result listener, init,
 * login, role reports, payment, logout and exit. After each step, settle polls until the expected
 * effect appears. Progress is read from TWSDK's results list, PlatformServer's recorded requests
 * and the dialogs that are showing. launchStarted plays the system's part by creating every
 * activity the SDK asks to start.
 */
package com.talletra.example

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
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
        // Set before any SDK call, so every HTTP request the SDK makes goes to the local server
        // just started.
        System.setProperty("tanwan.http.base", base)
        println("example: platform server stand-in at $base")

        // The device: a signed-in account and the account service installed.
        HonorIdSignInManager.setDeviceAccount("player-1")
        // Registers the account service package with version code 100 in the shadow package
        // manager, so the SDK finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.hihonor.id"; versionCode = 100 })

        TWSDK.getInstance().listener = TWSDK.ResultListener {
            println("host received: code=${it.code} msg=${it.msg}")
        }
        // The game inits the SDK as its activity comes up, then logs in.
        val game = Robolectric.buildActivity(Activity::class.java)
        // The context is handed over and initSDK runs while the activity is only created; setup
        // then takes it through its lifecycle, as a game that inits during launch would.
        TWSDK.getInstance().setContext(game.get())
        val sdk = Tsdk.getInstance()
        sdk.initSDK(TWSDKParams(mapOf("appid" to "example-app", "cpid" to "example-cp")))
        game.setup()
        // The first login result arrives without loginSDK being called; waiting for it means the
        // count of 2 below belongs to the explicit login.
        settle { logins() == 1 }
        sdk.loginSDK()
        settle { logins() == 2 }

        sdk.submitExtraData(TWUserExtraData().apply {
            dataType = 3; roleID = "r1"; roleName = "hero"; roleLevel = "12"; serverID = "s1"; serverName = "one"; power = 900
        })
        sdk.submitExtraData(TWUserExtraData().apply {
            dataType = 2; roleID = "r1"; roleName = "hero"; roleLevel = "13"; serverID = "s1"; serverName = "one"; power = 950
        })
        settle { PlatformServer.requests().any { it.path.endsWith("role/v1/report") } }
        PlatformServer.requests().filter { it.path.endsWith("role/v1/report") }
            .forEach { println("role report reached the platform: ${it.body}") }

        sdk.paySDK(TWPayParams().apply {
            orderID = "order-1"; productId = "gem-60"; productName = "60 gems"; productDesc = "gems"; price = 6.0
        })
        // Waits until the host holds a result whose code is 10, 11 or 33, whichever the payment
        // flow ends with.
        settle { TWSDK.getInstance().results.any { it.code in listOf(10, 11, 33) } }

        sdk.logoutSDK()
        settle()
        sdk.exit()
        // The player answers the exit dialog; "退出游戏" would end the process, so the example stays.
        settle { exitButton() != null }
        println("exit dialog shown: ${exitButton()?.text}")
        exitButton()?.performClick()
        settle(1_000)
        println("exit dialog answered: continue playing; dialog open: ${exitButton() != null}")
        println("example: done")
    }

    private fun logins() = TWSDK.getInstance().results.count { it.code == TWSDK.LOGIN_RESULT }

    /**
     * Only dialogs still showing are searched, so null here means the dialog has closed; the last
     * println reports that.
     */
    private fun exitButton(): TextView? = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .firstNotNullOfOrNull { find(it.window?.decorView, "继续游戏") }

    private fun find(view: View?, text: String): TextView? = when {
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Lets the SDK's threads and the main looper run for [millis], or until [done] holds (at most 30 s). */
    private fun settle(millis: Long = 3_000, done: (() -> Boolean)? = null) {
        // With a condition, the deadline is 30 s and millis is ignored; without one, the loop runs
        // the full millis. On timeout it just returns and nothing fails.
        val end = System.currentTimeMillis() + if (done == null) millis else 30_000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Each pass sleeps 20 ms of real time for background threads and advances the main
            // looper 100 ms of virtual time, so settle(1_000) moves the looper at most about 5 s
            // ahead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            launchStarted()
            if (done?.invoke() == true) return
        }
    }

    /** Stands in for the system: activities the SDK starts are created and resumed. */
    private fun launchStarted() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Each read takes the intent off the queue, so the continue branches below drop an
            // intent for good instead of looping on it.
            val intent = app.nextStartedActivity ?: return
            val name = intent.component?.className ?: continue
            val cls = runCatching { Class.forName(name).asSubclass(Activity::class.java) }.getOrNull() ?: continue
            Robolectric.buildActivity(cls, intent).setup()
        }
    }
}

/*
 * Drives the exit dialog and the anti-addiction game-over dialog after a single init, in one test,
 * because the later steps need the countdown that the init starts. shown() and has() search the
 * shown dialogs' views for a visible TextView with the exact text, while button() finds one that
 * is clickable, which tells the exit button apart from a title with the same text. Exit is asked
 * for once from the host, then three times through GCJointSdk.exit with a single callback, whose
 * codes pile up so the last check sees them all in call order.
 */
package com.hihonor.gamecenter.gcjointsdk.sdk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hihonor.gamecenter.fallback.init.AntiAddictionCallback
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.ExitCallback
import com.hihonor.gamecenter.testsupport.SdkTestSupport.click
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.shownDialogs
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.talletra.sdk.honor.adapter.Tsdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platformserver.PlatformServer
import java.time.Duration

/**
 * One game session (the SDK's singletons outlive a test's application): the exit
 * dialog and the anti-addiction game-over dialog, both shown by the in-process core.
 */
@RunWith(RobolectricTestRunner::class)
class GCJointSdkExitTest {

    /**
     * True when any dialog shown now holds a visible view with exactly this text.
     */
    private fun shown(text: String) = shownDialogs().any { has(it.window?.decorView, text) }

    /**
     * A depth-first walk in which only visible TextViews count, so text in a hidden view does not
     * make a dialog look shown.
     */
    private fun has(view: View?, text: String): Boolean = when (view) {
        is TextView -> view.isShown && view.text?.toString() == text
        is ViewGroup -> (0 until view.childCount).any { has(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * Returns the first TextView with the text that has a click listener; a title with the same
     * text has none and is passed over.
     */
    private fun button(view: View?, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.hasOnClickListeners() && it.text?.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun exitDialogAndGameOverDialog() {
        startPlatform()
        device()
        // A minor with ten minutes of play left: the init answer starts the countdown.
        PlatformServer.setRealName(null, verified = true, adult = false, remainSeconds = 600)
        var inits = 0
        var antiAddictionExits = 0
        val params = AppParams.Builder().setAppId("app-1").setCpId("cp-1")
            .setAntiAddictionCallback(object : AntiAddictionCallback {
                override fun onExit() { antiAddictionExits++ }
            }).build()
        val activity = game {
            GCJointSdk.init(params, object : APICallback {
                override fun onSuccess(result: String) { inits++ }
                override fun onFailure(errorCode: Int, errorMsg: String) = throw AssertionError("init failed $errorCode $errorMsg")
            })
        }
        // Exactly one successful init is expected.
        assertTrue("init", settle { inits == 1 })

        // From the host: "继续游戏" closes the dialog and the game goes on.
        Tsdk.getInstance().exit()
        // The host's exit shows the dialog, and click waits for it before pressing.
        click("继续游戏")
        assertTrue(settle { !shown("继续游戏") })
        assertFalse(activity.isFinishing)

        // The codes: 0 continue and 2 back only answer; 1 answers and the game's activities finish.
        val codes = mutableListOf<Int>()
        val callback = object : ExitCallback {
            override fun onExit(type: Int) { codes.add(type) }
        }
        // First exit: "继续游戏" answers 0 and the dialog closes.
        GCJointSdk.exit(activity, callback)
        click("继续游戏")
        assertTrue(settle { codes.size == 1 && !shown("继续游戏") })
        GCJointSdk.exit(activity, callback)
        assertTrue(settle { shown("继续游戏") })
        // Back on the newest exit dialog answers 2.
        shownDialogs().last { has(it.window?.decorView, "继续游戏") }.onBackPressed()
        assertTrue(settle { codes.size == 2 && !shown("继续游戏") })
        assertFalse(activity.isFinishing)

        // When the ten minutes are over, the game-over dialog shows.
        assertFalse(shown("游戏时间已到"))
        // Moves the main looper's clock on by the 600 seconds that are left, so the countdown
        // fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600))
        assertTrue(settle { shown("游戏时间已到") })
        // The callback counts only a press of the dialog's button, not the dialog appearing.
        assertEquals(0, antiAddictionExits)
        click("退出游戏")
        assertTrue(settle { antiAddictionExits == 1 && !shown("游戏时间已到") })

        // The dialog's title reads "退出游戏" as well: press the button.
        GCJointSdk.exit(activity, callback)
        assertTrue(settle { shown("继续游戏") })
        // Searches every shown dialog for the clickable "退出游戏" and skips the title; code 1 then
        // finishes the activity.
        shownDialogs().firstNotNullOf { button(it.window?.decorView, "退出游戏") }.performClick()
        assertTrue(settle { codes.size == 3 })
        // 0 for continue, 2 for back and 1 for exit, in call order.
        assertEquals(listOf(0, 2, 1), codes)
        assertTrue(settle { activity.isFinishing })
    }
}

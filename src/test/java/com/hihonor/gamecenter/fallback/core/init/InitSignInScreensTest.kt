/*
 * Walks the account stage of fallback init through three device account states: the account
 * service missing, no account, and a signed-in account. Results are recorded as "ok" or
 * "fail:code". The visible text of the shown dialogs is gathered so the welcome toast can be
 * checked before its buttons are clicked.
 */
package com.hihonor.gamecenter.fallback.core.init

import android.widget.TextView
import com.hihonor.cloudservice.support.account.HonorIdSignInManager
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.sdk.activity.AuthorizeActivity
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk
import com.hihonor.gamecenter.testsupport.SdkTestSupport.click
import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.shownDialogs
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.hihonor.gamecenter.testsupport.SdkTestSupport.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.view.View
import android.view.ViewGroup

/** The account stage of the init chain: its refusals and the sign-in toasts. */
@RunWith(RobolectricTestRunner::class)
class InitSignInScreensTest {

    private val outcomes = mutableListOf<String>()
    /**
     * A set, so repeated scans during settle keep each visible text only once.
     */
    private val texts = mutableSetOf<String>()

    private fun init() = GCJointSdk.init(AppParams.Builder().setAppId("app-1").setCpId("cp-1").build(), object : APICallback {
        override fun onSuccess(result: String) { outcomes.add("ok") }
        override fun onFailure(errorCode: Int, errorMsg: String) { outcomes.add("fail:$errorCode") }
    })

    /**
     * Walks the view tree depth first and keeps only TextViews that are shown, so hidden views in
     * a dialog's layout do not count.
     */
    private fun collect(view: View?) {
        if (view is TextView && view.isShown) texts.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
    }

    /** One application per JVM: the SDK's singletons hold it, so the cases run in order here. */
    @Test
    fun accountStageScreensAndRefusals() {
        startPlatform()
        // Signed in, but the account service is missing and the platform offers none.
        HonorIdSignInManager.setDeviceAccount("player-1")
        game { init() }
        assertTrue(settle { outcomes.isNotEmpty() })
        // With an account on the device but no account service, init must fail with the
        // not-installed code.
        assertEquals(listOf("fail:${ErrorCode.Not_installed_honorId.code}"), outcomes)

        // No HONOR ID on the device: the authorize page opens and is refused.
        outcomes.clear()
        device(null)
        init()
        assertTrue(settle { outcomes.isNotEmpty() })
        // The authorize page must have been launched; it is found among the started intents by its
        // class name.
        assertTrue(started.any { it.component?.className == AuthorizeActivity::class.java.name })
        assertEquals(listOf("fail:${ErrorCode.SIGN_IN_AUTH.code}"), outcomes)

        // Signed in: the welcome toast names the player and offers to change the account; the
        // account dialog's cancel lets init go on.
        outcomes.clear()
        device("player-1")
        init()
        // Every shown dialog is rescanned on each poll until the switch-account text appears, so
        // the toast's text is collected while the toast is still up.
        settle { shownDialogs().forEach { collect(it.window?.decorView) }; "切换帐号" in texts }
        // The assertion message holds all collected texts, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.any { it.endsWith("欢迎回来") })
        click("切换帐号")
        // Choosing to switch must have closed the welcome toast before the account dialog is
        // handled.
        assertTrue(shownDialogs().none { it.javaClass.simpleName == "ToastDialog" })
        click("取消")
        assertTrue(settle { outcomes.isNotEmpty() })
        assertEquals(listOf("ok"), outcomes)
    }
}

/*
 * Drives the host integration from the host's side: each test inits through Tsdk inside a game
 * activity, then reads the result codes the host collected, the requests the platform server
 * recorded, the toasts shown and the test purchases set on IapClient. setUp resets the platform,
 * the device account and the owned purchases before every test. initAndLogin waits for a new login
 * result rather than any result, because host.results keeps growing across calls. The pay and
 * role-entry flows are checked through the form posts to the platform's pay callback and through
 * the role report bodies.
 */
package com.talletra.sdk.honor.adapter

import com.hihonor.gamecenter.testsupport.SdkTestSupport.device
import com.hihonor.gamecenter.testsupport.SdkTestSupport.game
import com.hihonor.gamecenter.testsupport.SdkTestSupport.platformUnreachable
import com.hihonor.gamecenter.testsupport.SdkTestSupport.settle
import com.hihonor.gamecenter.testsupport.SdkTestSupport.startPlatform
import com.hihonor.iap.sdk.IapClient
import com.hihonor.iap.sdk.bean.PurchaseProductInfo
import com.tanwan.game.sdk.TWPayParams
import com.tanwan.game.sdk.TWSDK
import com.tanwan.game.sdk.TWSDKParams
import com.tanwan.game.sdk.TWUserExtraData
import com.tanwan.game.sdk.connect.TwConnectSDK
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer
import java.net.URLDecoder

/** Init, login, logout, pay, redelivery and role data as the aggregator host drives them through Tsdk (fallback core, platform stand-in). */
@RunWith(RobolectricTestRunner::class)
class TsdkTest {

    private val sdk = Tsdk.getInstance()
    private val host = TWSDK.getInstance()

    @Before
    fun setUp() {
        startPlatform()
        device()
        // With no owned purchases, a pay starts a new purchase instead of redelivering an old one.
        IapClient.setTestPurchases(emptyList())
    }

    @After
    fun tearDown() = IapClient.setTestPurchases(emptyList())

    /**
     * A copy, so results that arrive later do not change a list while it is being read.
     */
    private fun results() = host.results.toList()

    private fun codes() = results().map { it.code }

    private fun logins() = results().filter { it.code == TWSDK.LOGIN_RESULT }

    /** Inits as the game does while its activity comes up; returns the login result the host got. */
    private fun initAndLogin(): JSONObject {
        // Counted first, so only a login result that arrives after this init is taken.
        val before = logins().size
        game { sdk.initSDK(TWSDKParams(mapOf("appid" to "app-1", "cpid" to "cp-1"))) }
        assertTrue("no login result", settle { logins().size > before })
        // The login message is a JSON string that carries openid and access_token.
        return JSONObject(logins().last().msg!!)
    }

    /** Posts the host's HTTP utility made to the pay callback, as form fields. */
    private fun consumePosts() = PlatformServer.requests().filter { it.path.endsWith("sy_pay_callback") }.map { r ->
        r.body.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }

    /**
     * orderID is built from the product, for example "order-gem-60".
     */
    private fun pay(productId: String) = sdk.paySDK(TWPayParams().apply {
        orderID = "order-$productId"; this.productId = productId; productName = "gems"; productDesc = "gems"; price = 6.0
    })

    @Test
    fun initAndLoginGiveTheHostOpenidAndToken() {
        val resultsBefore = results().size
        val first = initAndLogin()
        // Result code 1 must be among the results added since the test began.
        assertTrue(1 in codes().drop(resultsBefore))
        // The platform's game openid and the token it issued (sent back with the real-name query).
        assertTrue(first.getString("openid").startsWith("gp"))
        // The token the host got must be the same one the SDK sent with the real-name query.
        assertTrue(PlatformServer.requests().any { it.path.endsWith("realname/v1/query") && it.token == first.getString("access_token") })
        // With no real-name answer set for the test, the host sees age 18.
        assertEquals(18, TwConnectSDK.getInstance().authenticationBean.age)

        // A later login runs the flow again: same player, new token.
        val loginsBefore = logins().size
        sdk.loginSDK()
        assertTrue(settle { logins().size > loginsBefore })
        val second = JSONObject(logins().last().msg!!)
        assertEquals(first.getString("openid"), second.getString("openid"))
        // The openid stays the same while the token changes between the two logins.
        assertTrue(first.getString("access_token") != second.getString("access_token"))
    }

    @Test
    fun aFailedChannelInitReachesTheHostAsInitFail() {
        // The platform can't be reached (setUp points the settings back at it).
        platformUnreachable()
        val before = results().size
        game { sdk.initSDK(TWSDKParams(mapOf("appid" to "app-1", "cpid" to "cp-1"))) }
        // Code 2 must be among the results added after this init.
        assertTrue(settle { 2 in codes().drop(before) })
    }

    @Test
    fun aMinorIsHandedOnAsAge8() {
        PlatformServer.setRealName(null, verified = true, adult = false)
        initAndLogin()
        // A minor maps to age 8 with code 1.
        assertEquals(8, TwConnectSDK.getInstance().authenticationBean.age)
        assertEquals(1, TwConnectSDK.getInstance().authenticationBean.code)
    }

    @Test
    fun logoutGivesResult8() {
        initAndLogin()
        sdk.logoutSDK()
        // Read straight after the call with no settle, so the result must be there on return.
        assertEquals(8, codes().last())
    }

    @Test
    fun unpaidFailsPaidSucceedsAndTheCoreHearsBoth() {
        initAndLogin()
        val before = results().size
        pay("gem-60")
        assertTrue(settle { results().size > before })
        // The unpaid attempt answers 11.
        assertEquals(11, codes().last())
        // A lambda, so each settle pass re-reads the recorded events.
        val events = { PlatformServer.requests().filter { it.path.endsWith("ha/v1/event") }.map { JSONObject(it.body) } }
        assertTrue(settle { events().any { it.optString("event") == "pay_pull_up" && it.optString("productId") == "gem-60" } })
        assertTrue(settle { events().any { it.optString("event") == "pay_finish" && it.optInt("code") == IapClient.UNPAID } })

        // Only the next test pay is approved; later ones go back to unpaid.
        IapClient.approveNextTestPay()
        pay("gem-60")
        // The check is against before + 1 because the unpaid attempt already added a result.
        assertTrue(settle { results().size > before + 1 })
        assertEquals(10, codes().last())
        assertTrue(settle { events().any { it.optString("event") == "pay_finish" && it.optInt("code", -1) == 0 } })
    }

    @Test
    fun aWrongProductIdOnlyToasts() {
        initAndLogin()
        val before = results().size
        pay("")
        // The toast is the only effect: there is no new result and no consume post.
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == "商品ID错误" })
        assertEquals(before, results().size)
        assertTrue(consumePosts().isEmpty())
    }

    @Test
    fun ownedPurchasesAreRedeliveredOnPayAndOnRoleEntry() {
        val openid = initAndLogin().getString("openid")
        IapClient.setTestPurchases(listOf(PurchaseProductInfo().apply {
            // An owned purchase of the same product, with state 0 and its own token.
            productId = "gem-60"; purchaseState = 0; purchaseToken = "token-1"
        }))
        val before = results().size
        pay("gem-60")
        // Instead of a new pay, the owned purchase is posted to the pay callback.
        assertTrue(settle { consumePosts().size == 1 })
        assertEquals("历史订单检测中，请稍后再试", ShadowToast.getTextOfLatestToast())
        // The host gets no pay result in this case.
        assertEquals(before, results().size)
        val post = consumePosts().single()
        assertEquals(openid, post["openid"])
        // extension is a JSON string that holds the purchase token.
        assertEquals("token-1", JSONObject(post["extension"]!!).getString("purchaseToken"))

        sdk.submitExtraData(TWUserExtraData().apply {
            // The role entry both reports the role and redelivers the owned purchase again, which
            // makes two consume posts in all.
            dataType = 3; roleID = "r1"; roleName = "hero"; roleLevel = "12"; serverID = "s1"; serverName = "one"; power = 900
        })
        assertTrue(settle { consumePosts().size == 2 && PlatformServer.requests().any { it.path.endsWith("role/v1/report") } })
        val role = JSONObject(PlatformServer.requests().single { it.path.endsWith("role/v1/report") }.body)
        // The five role fields are joined with "|" and compared in a single assert.
        assertEquals("r1|hero|12|s1|one", listOf("roleId", "roleName", "roleLevel", "serverId", "serverName").joinToString("|") { role.getString(it) })
        assertEquals("900", JSONObject(role.getString("extInfo")).getString("combatValue"))
    }
}

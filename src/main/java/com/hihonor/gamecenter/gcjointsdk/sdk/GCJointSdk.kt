/*
 * init first prepares shared state: the context, the channel, the game parameters, a fresh trace
 * id and the activity listener. It then tries the remote path. Only the codes in serviceErrors
 * switch the SDK, once, to the in-process core; any other failure goes back to the game. The
 * remote flag set by that choice decides where each later call goes, and it starts false, so a
 * call made before init gets an answer goes to the fallback path.
 */
package com.hihonor.gamecenter.gcjointsdk.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.hihonor.gamecenter.fallback.core.FallbackCore
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.InitParamsFallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.NoticePayFinishBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.PayPullUpBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.RunInvisibleBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.UserGameInfoBean
import com.hihonor.gamecenter.gamesdk.sdk.ActivityTracker
import com.hihonor.gamecenter.gamesdk.sdk.ApiManager
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.ChannelProvider
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gamesdk.sdk.fallback.FallbackApiManager
import com.hihonor.gamecenter.gamesdk.sdk.fallback.anti.AntiAddictionManager
import com.hihonor.gamecenter.gamesdk.sdk.fallback.heartbeat.HeartbeatManager
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.ExitCallback
import com.hihonor.gamecenter.gcjointsdk.GetCoreVersionCallback
import com.hihonor.gamecenter.gcjointsdk.UnionGameListener
import com.hihonor.gamecenter.gcjointsdk.model.UserGameInfoParam
import com.hihonor.iap.framework.data.ApiException as IapApiException
import com.hihonor.iap.sdk.Iap
import com.hihonor.iap.sdk.IapClient
import com.hihonor.iap.sdk.bean.OwnedPurchasesReq
import com.hihonor.iap.sdk.bean.OwnedPurchasesResult
import com.hihonor.iap.sdk.bean.ProductOrderIntentWithPriceReq
import com.hihonor.iap.sdk.bean.PurchaseProductInfo
import com.hihonor.iap.sdk.bean.PurchaseResultInfo
import com.hihonor.iap.sdk.tasks.Task
import org.json.JSONObject
import java.util.UUID

/**
 * The SDK's public API. [init] first tries the game-center app's SDK service (ApiManager); when
 * that service cannot be reached it starts the in-process core and runs the same flow through
 * FallbackApiManager. Every later call goes to the path that answered the init.
 */
object GCJointSdk {

    private const val TAG = "GCJointSdk"

    /** True once the remote path answered an init; false while the fallback core is used. */
    @Volatile
    private var remote = false

    /** Set once the remote path failed and the in-process core runs: later inits go straight to it. */
    @Volatile
    private var fallbackStarted = false

    /**
     * Makes repeated inits register the activity listener only once. It is set only when the
     * context is an Application.
     */
    private var registered = false

    /** The failures that mean the game-center service is not there, as opposed to a failed flow. */
    private val serviceErrors = setOf(
        ErrorCode.SERVICE_ERROR_BIND_SERVICE.code,
        ErrorCode.SERVICE_ERROR_SERVICE_DISCONNECTED.code,
        ErrorCode.SERVICE_ERROR_SERVICE_TIME_OUT.code,
        ErrorCode.SERVICE_ERROR_SERVICE_DEAD_DISCONNECTED.code,
        ErrorCode.SERVICE_NOT_SUPPORT.code
    )

    @JvmStatic
    fun init(appParams: AppParams, callback: APICallback) {
        val context = applicationContext()
        prepare(context, appParams)
        // One bean serves both paths, so the fallback runs the same request the remote path tried.
        val bean = InitParamsFallbackBean(
            appId = appParams.appId, cpId = appParams.cpId,
            isAutoLogin = SdkSettingsStore.isAutoLogin(), extraInfo = SdkSettingsStore.getExtraInfo() ?: ""
        )
        // Both wrappers post to the main thread, so the game's callback runs there whichever path
        // and worker thread produce the answer.
        val onSuccess: (String) -> Unit = { result -> MultipleExecutor.runOnUiThread { callback.onSuccess(result) } }
        val onFailure: (ApiException) -> Unit = { e ->
            MultipleExecutor.runOnUiThread { callback.onFailure(e.errorCode, e.message) }
        }
        // from names what started the fallback, and code and message carry the remote failure. For
        // example, it is called with "remote" and a bind error, or with "fallback", 0 and null
        // when the core already runs. initiateSdk runs right after the success is posted.
        val startFallback = { from: String, code: Int, message: String? ->
            FallbackApiManager.startInit(context, bean, from, code, message, onFailure) { result ->
                onSuccess(result)
                FallbackApiManager.initiateSdk()
            }
        }
        // Once the core has taken over, the remote service is not tried again in this process.
        if (fallbackStarted) {
            startFallback("fallback", 0, null)
            return
        }
        ApiManager.startInit(context, bean, { e ->
            if (e.errorCode in serviceErrors) {
                SDKLog.i(TAG, "remote init failed, fallback: $e")
                // The flags are set before the core starts, so every routed call from here on goes
                // to FallbackApiManager.
                remote = false
                fallbackStarted = true
                ChannelProvider.setCoreSupport(false)
                FallbackCore.start(context)
                startFallback("remote", e.errorCode, e.message)
            } else {
                onFailure(e)
            }
        }) { result ->
            remote = true
            ChannelProvider.setCoreSupport(true)
            onSuccess(result)
        }
    }

    private fun applicationContext(): Context {
        // Any throw from the read counts as unset, so the reflective lookup fills the context once
        // and later calls skip it.
        if (runCatching { AppContextProvider.sAppContext }.isFailure) {
            // The game hands no context: the running application is the process's own.
            val app = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Application
            AppContextProvider.setAppContext(app)
        }
        return AppContextProvider.sAppContext
    }

    private fun prepare(context: Context, appParams: AppParams) {
        // This SDK is the joint-operation channel, "1" (the channel the logout and install-state
        // branches are written for).
        ChannelProvider.setGenerator { "1" }
        // If the package info is missing, the version stays empty and init still goes on.
        val packageInfo = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
        // The orientation is read from the current configuration on each init; portrait and
        // undefined both count as not landscape.
        SdkSettingsStore.setGameParams(
            appParams.appId, appParams.cpId, context.packageName, packageInfo?.versionName ?: "",
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        )
        // Each init gets a new id, so the reports of a retried init are told apart from those of
        // the previous one.
        SdkSettingsStore.traceId = UUID.randomUUID().toString()
        // The callback is replaced on each init, so null from the builder clears a callback set by
        // an earlier init.
        AntiAddictionManager.callback = appParams.antiAddictionCallback
        if (!registered && context is Application) {
            registered = true
            ActivityTracker.register(context, object : ActivityTracker.StatusListener {
                // Both only matter to a core the player is logged in with.
                override fun onGameStarted() {
                    if (SdkSettingsStore.isLoggedIn) getHeartbeat(context, 3, HeartbeatManager.instance.listener)
                }

                override fun onGameStateChanged(activity: Activity, destroyed: Boolean) {
                    if (!SdkSettingsStore.isLoggedIn) return
                    // destroyed is passed on to the core unchanged, as the run-invisible flag.
                    val bean = RunInvisibleBean(destroyed)
                    if (remote) ApiManager.runInvisible(bean) else FallbackApiManager.runInvisible(bean)
                }
            })
        }
    }

    /**
     * Tells the core a pay starts, pays through the billing client, tells the core how it ended,
     * then hands the result to [callback] on the main thread.
     */
    @JvmStatic
    fun launchPayFlow(activity: Activity, req: ProductOrderIntentWithPriceReq, callback: IapClient.QuickPayCallback) {
        // Null fields become empty strings, so the pull-up notice and the finish notice carry the
        // same product and order ids.
        val productId = req.productId ?: ""
        val orderNo = req.bizOrderNo ?: ""
        val pullUp = PayPullUpBean(productId, req.productName ?: "", req.price, orderNo)
        if (remote) ApiManager.noticePayPullUp(activity, pullUp) else FallbackApiManager.noticePayPullUp(activity, pullUp)
        // The billing callbacks run on whatever thread the billing client uses; they are not moved
        // to the main thread.
        Iap.getIapClient(activity).launchPayFlow(activity, req, object : IapClient.QuickPayCallback {
            override fun onSuccess(purchaseResultInfo: PurchaseResultInfo, purchaseProductInfo: PurchaseProductInfo) {
                // The core is told before the game's callback runs: code 0 with no message on
                // success, and the billing error's code and message on failure.
                noticePayFinish(activity, NoticePayFinishBean(productId, 0, "", orderNo))
                callback.onSuccess(purchaseResultInfo, purchaseProductInfo)
            }

            override fun onFail(e: IapApiException) {
                noticePayFinish(activity, NoticePayFinishBean(productId, e.errorCode, e.message ?: "", orderNo))
                callback.onFail(e)
            }
        })
    }

    private fun noticePayFinish(context: Context, bean: NoticePayFinishBean) {
        if (remote) ApiManager.noticePayFinish(context, bean) else FallbackApiManager.noticePayFinish(context, bean)
    }

    /**
     * The purchases the player owns and has not consumed, for the game to deliver again.
     */
    @JvmStatic
    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> {
        // This goes straight to the billing client whichever path init took, and it reads the
        // context without init's reflective lookup.
        return Iap.getIapClient(AppContextProvider.sAppContext).obtainOwnedPurchases(req)
    }

    @JvmStatic
    fun exit(activity: Activity, callback: ExitCallback) {
        val onExit: (Int) -> Unit = { type -> callback.onExit(type) }
        // Whatever the core last saved, or empty if it saved nothing.
        val data = SdkSettingsStore.exitDialogData
        if (remote) ApiManager.showExitDialog(data, activity, onExit) else FallbackApiManager.showExitDialog(data, activity, onExit)
    }

    @JvmStatic
    fun reportUserGameInfoData(param: UserGameInfoParam, callback: APICallback) {
        // A null ext becomes "{}"; for example, mapOf("combatValue" to "9") becomes
        // {"combatValue":"9"}.
        val bean = UserGameInfoBean(
            param.roleId ?: "", param.roleName ?: "", param.roleLevel, param.serverId ?: "",
            param.serverName ?: "", param.vipLevel ?: "", JSONObject(param.ext ?: emptyMap<String, String>()).toString()
        )
        if (remote) ApiManager.reportGameInfo(bean, callback) else FallbackApiManager.reportGameInfo(bean, callback)
    }

    /** Told when a heartbeat finds the player logged out. */
    @JvmStatic
    fun setUnionGameListener(listener: UnionGameListener?) {
        // One listener serves both paths; the game-start hook passes it to getHeartbeat.
        HeartbeatManager.instance.listener = listener
    }

    /** Only the game-center service knows its core version; the fallback core answers a failure. */
    @JvmStatic
    fun getCoreVersion(callback: GetCoreVersionCallback) {
        if (remote) ApiManager.getCoreVersion(callback) else callback.onFailure()
    }

    internal fun showGameOverDialog(context: Context, onClosed: () -> Unit) {
        if (remote) ApiManager.showGameOverDialog(context, onClosed) else FallbackApiManager.showGameOverDialog(context, onClosed)
    }

    /**
     * Uses the same remote flag as the other routed calls.
     */
    internal fun getHeartbeat(context: Context, type: Int, listener: UnionGameListener?) {
        if (remote) ApiManager.getHeartbeat(context, type, listener) else FallbackApiManager.getHeartbeat(context, type, listener)
    }
}

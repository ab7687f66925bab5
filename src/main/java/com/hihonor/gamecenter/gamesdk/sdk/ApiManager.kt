/*
 * Builds each SDK request as an SdkMessage carrying the action name, its data and a snapshot of
 * the stored settings, and sends it through one ConnectionDispatcher over one shared
 * ClientConnection to the game-center service. Each public method pairs one action with its own
 * failure, cancel and success handlers, and replies go to those handlers, not back to the caller.
 * startInit is the entry point: it fills SdkSettingsStore from the service's reply, then chains
 * sdkInitiate and the risk-engine setup. Every later message carries the values startInit stored.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.ConnectionListener
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.DownLoadResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.EventBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ExitResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.GetCoreVersionBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.HeartBeatCallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.HeartBeatResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.InitParamsFallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JsonStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpCommunityResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.NoticePayFinishBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.PayPullUpBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ReportBangcleInitStatusRequestBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ResultFallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.RunInvisibleBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.RunInvisibleResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.UserGameInfoBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.VersionResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.JsonUtil
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.dispatcher.ConnectionDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gamesdk.sdk.fallback.anti.AntiAddictionManager
import com.hihonor.gamecenter.gamesdk.sdk.fallback.heartbeat.HeartbeatManager
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.service.ClientConnection
import com.hihonor.gamecenter.gamesdk.sdk.utils.DeviceInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.BangcleInitializer
import com.hihonor.gamecenter.gamesdk.sdk.utils.KeyStoreCipher
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkConfig
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.GetCoreVersionCallback
import com.hihonor.gamecenter.gcjointsdk.UnionGameListener

/**
 * The remote path: every call goes to the game-center app's SDK service through one
 * ClientConnection. The callbacks are the small handler objects of this package.
 */
object ApiManager {

    private const val TAG = "ApiManager"

    /**
     * Every request made here shares this one connection, and its listener does nothing but log
     * the connection coming up or failing.
     */
    private val connection = ClientConnection(object : ConnectionListener {
        override fun onConnected() {
            SDKLog.d(TAG, "onConnected")
        }

        override fun onConnectionFailed(apiException: ApiException) {
            SDKLog.d(TAG, "onConnectionFailed:$apiException")
        }
    })

    /**
     * All requests go through this dispatcher, and send is its only caller in this object.
     */
    private val dispatcher = ConnectionDispatcher(connection)

    private fun <Result> send(request: ApiRequest<Result>) {
        dispatcher.dispatch(request)
    }

    /**
     * Each message carries both tokens, encrypted afresh at each call, and the settings as they
     * stand in SdkSettingsStore at that moment. A request built before startInit stores its reply
     * therefore still goes out with the older values. A null deviceId is sent as an empty string.
     */
    private fun createMessage(context: Context, action: String, data: Parcelable): SdkMessage {
        return MessageUtil.createSDKMessage(
            context, action, data, KeyStoreCipher.encrypt(SdkSettingsStore.accessToken),
            KeyStoreCipher.encrypt(SdkSettingsStore.sessionToken),
            "2.0.19.301", "20019301",
            SdkSettingsStore.getPrivacyAgreed(), SdkSettingsStore.notifyFinished,
            SdkSettingsStore.realNameRequired, SdkSettingsStore.loginRequired,
            SdkSettingsStore.realNameEnabled, SdkSettingsStore.traceId,
            SdkSettingsStore.gameVersion, SdkSettingsStore.deviceId ?: "",
            DeviceInfo.info(),
            ChannelProvider.getChannel()
        )
    }

    /**
     * Asks the service to initialise the game. onFailure is handed to the failure and cancel
     * handlers and is also used for error replies. onSuccess hears the reply's message only after
     * every setting has been stored.
     */
    fun startInit(
        context: Context,
        initParamsBean: InitParamsFallbackBean,
        onFailure: (ApiException) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        send(
            ApiRequest<ResultFallbackBean>(
                createMessage(context, "server_init", initParamsBean),
                InitFailureHandler(onFailure),
                StartInitCancelCallback(onFailure)
            ) { msg ->
                if (msg.apiException.errorCode != ApiException.SUCCESS) {
                    // A reply with an error code goes to the same failure handler as a transport
                    // failure and returns before anything is stored, so a rejected init leaves the
                    // previous settings and login state untouched.
                    InitFailureHandler(onFailure).invoke(msg.apiException)
                    return@ApiRequest
                }
                SdkSettingsStore.setWelcomeFinished(msg.welComeHasFinished)
                SdkSettingsStore.setFirstInit(msg.isFirstInit)
                SdkSettingsStore.setNotifyFinished(msg.hasNotifyFinished)
                SdkSettingsStore.setGameUpdateCanceled(msg.isGameUpdateCanceled)
                // A null or empty token is stored as an empty string without being decrypted; any
                // other token is stored decrypted.
                SdkSettingsStore.setToken(
                    if (msg.token.isNullOrEmpty()) "" else KeyStoreCipher.decrypt(msg.token)
                )
                SdkSettingsStore.setCloudRealNameAuthMode(msg.cloudRealNameAuthMode)
                SdkSettingsStore.setMode2IsRealName(msg.mode2IsRealName)
                // A missing unionId keeps the one already stored.
                msg.unionId?.let { SdkSettingsStore.setUnionId(it) }
                // The anti-addiction countdown, the heartbeat frequency and the heartbeat reset
                // are only touched on the UI thread.
                MultipleExecutor.runOnUiThread {
                    // A null or zero remainSeconds leaves the countdown as it was; for example,
                    // 1800 is passed on as 1800.
                    if ((msg.remainSeconds ?: 0L) > 0L) {
                        AntiAddictionManager.updateRemainSeconds(msg.remainSeconds ?: 0L)
                    }
                    // A frequency of 0 or less keeps the stored one.
                    if (msg.frequency > 0) {
                        SdkSettingsStore.setFrequency(msg.frequency)
                    }
                    // The reset comes last in this block, after any new frequency has been stored.
                    HeartbeatManager.instance.getManager().reset()
                }
                // Login is marked before onSuccess, so the game's success callback already sees
                // the logged-in state.
                SdkSettingsStore.setLoggedIn(true)
                SDKLog.d(TAG, "startInit is onSuccess")
                onSuccess(msg.message)
                // Only a successful init goes on to server_sdk_initiate, using the same context.
                sdkInitiate(context)
                // The risk engine starts as on the fallback path, and its status goes to the service.
                if (SdkConfig.isBangcleEnabled) {
                    // The engine gets the reply's oaid, the stored token encrypted again, the game
                    // version and the configured timeout.
                    BangcleInitializer.initialize(context, msg.oaid,
                        KeyStoreCipher.encrypt(SdkSettingsStore.accessToken),
                        SdkSettingsStore.gameVersion, SdkConfig.timeoutMillis) { code, message ->
                        reportBangcleInitStatus(code, message)
                    }
                }
            }
        )
    }

    /**
     * For the caller this is fire-and-forget: a failure is only logged.
     */
    fun reportData(context: Context, eventBean: EventBean) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(context, "server_report_data", eventBean),
                { SDKLog.d(TAG, "${it}reportData is onFailure") },
                ReportDataCancelCallback,
                ReportDataSuccessHandler
            )
        )
    }

    /**
     * Tells the service how a download ended; every outcome goes to a fixed handler and nothing
     * returns to the caller.
     */
    fun sendDownloadResult(context: Context, downLoadResultBean: DownLoadResultBean) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(context, "server_download_manager", downLoadResultBean),
                DownloadResultFailureCallback,
                DownloadCanceledHandler,
                DownloadResultSuccessCallback
            )
        )
    }

    /**
     * onClosed runs only after the success handler, never on failure or cancel.
     */
    fun showGameOverDialog(context: Context, onClosed: () -> Unit = {}) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(context, "server_show_game_over_dialog", MessageStringBean("")),
                AddictionDialogFailureCallback,
                AddictionDialogCancelCallback
            ) {
                AddictionDialogSuccessHandler(it)
                onClosed()
            }
        )
    }

    /**
     * type is sent as the heartbeat data. The listener, which may be null, is passed only to the
     * success handler.
     */
    fun getHeartbeat(context: Context, type: Int, listener: UnionGameListener? = null) {
        send(
            ApiRequest<HeartBeatResultBean>(
                createMessage(context, "server_heartbeat", HeartBeatCallbackBean(type)),
                HeartbeatFailureCallback,
                HeartbeatCancelCallback,
                HeartbeatSuccessCallback(listener)
            )
        )
    }

    /**
     * Uses the application context, so no activity is needed. On success, callback.onSuccess is
     * posted to the UI thread.
     */
    fun reportGameInfo(userGameInfoBean: UserGameInfoBean, callback: APICallback) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(AppContextProvider.sAppContext, "server_report_game_info", userGameInfoBean),
                onSdkFailure = UiThreadFailureCallback(callback),
                onSdkSuccess = { msg -> MultipleExecutor.runOnUiThread { callback.onSuccess(msg.message) } }
            )
        )
    }

    /**
     * Failure and cancel both end the game without calling onExit.
     */
    fun showExitDialog(exitDialogData: String, activity: Activity, onExit: (Int) -> Unit) {
        send(
            ApiRequest<ExitResultBean>(
                createMessage(activity, "server_show_game_exit_dialog", MessageStringBean(exitDialogData)),
                {
                    SDKLog.d(TAG, "${it}startShowExitDialog is onFailure")
                    ActivityTracker.exitGame()
                },
                {
                    SDKLog.d(TAG, "startShowExitDialog is canceled")
                    ActivityTracker.exitGame()
                },
                ExitSuccessHandler { code ->
                    // Like the fallback path: 1 and 3 exit after telling the game, 0 and 2 only tell.
                    when (code) {
                        // For example, code 3 calls onExit(3) and then exits, while code 2 calls
                        // onExit(2) and the game keeps running. Any code outside 0 to 3 does
                        // nothing.
                        1, 3 -> {
                            onExit(code)
                            ActivityTracker.exitGame()
                        }
                        0, 2 -> onExit(code)
                    }
                }
            )
        )
    }

    /**
     * Sends the RunInvisibleBean as server_run_background_invisible; the replies go only to the
     * fixed handlers.
     */
    fun runInvisible(runInvisibleBean: RunInvisibleBean) {
        send(
            ApiRequest<RunInvisibleResultBean>(
                createMessage(AppContextProvider.sAppContext, "server_run_background_invisible", runInvisibleBean),
                Background2InvisibleFailureCallback,
                Background2InvisibleCancelCallback,
                RunInvisibleSuccessHandler
            )
        )
    }

    /**
     * startInit calls this after a successful init, passing the context init was given.
     */
    fun sdkInitiate(context: Context) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(context, "server_sdk_initiate", MessageStringBean("")),
                SdkInitiateFailureHandler,
                SdkInitiateCancelCallback,
                SdkInitiateSuccessHandler
            )
        )
    }

    /**
     * Once the core knows the SDK is initiated, the service is asked to keep this game alive.
     */
    fun afterSdkInitiate() {
        keepLive()
    }

    /**
     * Every outcome ends in the fixed pay-pull-up handlers, and nothing returns to the caller.
     */
    fun noticePayPullUp(context: Context, payPullUpBean: PayPullUpBean) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(context, "server_notice_pay_pull_up", payPullUpBean),
                PayPullUpFailureCallback,
                PayPullUpCancelCallback,
                PayPullUpSuccessHandler
            )
        )
    }

    /**
     * A failed finish notice is only logged.
     */
    fun noticePayFinish(context: Context, noticePayFinishBean: NoticePayFinishBean) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(context, "server_notice_pay_finish", noticePayFinishBean),
                onSdkFailure = { SDKLog.d(TAG, "${it}noticePayFinish is onFailure") },
                onSdkSuccess = PayFinishSuccessCallback
            )
        )
    }

    /**
     * Unlike reportGameInfo, success calls callback.onSuccess with resultMessage directly, without
     * posting to the UI thread.
     */
    fun checkUpdate(callback: APICallback) {
        send(
            ApiRequest<VersionResultBean>(
                createMessage(AppContextProvider.sAppContext, "server_check_update", MessageStringBean("")),
                onSdkFailure = CheckUpdateFailureCallback(callback),
                onSdkSuccess = { msg -> callback.onSuccess(msg.resultMessage) }
            )
        )
    }

    /**
     * The status is serialised to JSON and wrapped in a JsonStringBean whose type repeats the
     * action name, together with the risk trace id from SdkConfig. A failure goes only to its
     * failure handler.
     */
    private fun reportBangcleInitStatus(resultCode: Int, resultMessage: String) {
        val data = ReportBangcleInitStatusRequestBean(resultCode, resultMessage, SdkConfig.riskBangcleTraceId)
        send(
            ApiRequest<JsonStringBean>(
                createMessage(
                    AppContextProvider.sAppContext, "server_report_bangcle_init_status",
                    JsonStringBean(type = "server_report_bangcle_init_status", jsonData = JsonUtil.toJson(data))
                ),
                onSdkFailure = BangcleInitFailureCallback,
                onSdkSuccess = BangcleInitStatusSuccessHandler
            )
        )
    }

    /**
     * Both outcomes reach the caller's GetCoreVersionCallback through the handler objects.
     */
    fun getCoreVersion(callback: GetCoreVersionCallback) {
        send(
            ApiRequest<GetCoreVersionBean>(
                createMessage(AppContextProvider.sAppContext, "server_get_core_version", MessageStringBean("")),
                onSdkFailure = CoreVersionFailureHandler(callback),
                onSdkSuccess = CoreVersionSuccessHandler(callback)
            )
        )
    }

    /**
     * Both outcomes reach the caller's APICallback through the handler objects.
     */
    fun jumpCommunity(callback: APICallback) {
        send(
            ApiRequest<JumpCommunityResultBean>(
                createMessage(AppContextProvider.sAppContext, "server_jump_community", MessageStringBean("")),
                onSdkFailure = CommunityJumpFailureHandler(callback),
                onSdkSuccess = JumpCommunityCallback(callback)
            )
        )
    }

    /**
     * The package name is sent as the message string.
     */
    fun queryDownload(packageName: String, callback: APICallback) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(AppContextProvider.sAppContext, "server_query_download", MessageStringBean(packageName)),
                onSdkFailure = DownloadQueryFailureHandler(callback),
                onSdkSuccess = DownloadQuerySuccessHandler(callback)
            )
        )
    }

    /**
     * afterSdkInitiate calls this, and it can also be called on its own.
     */
    fun keepLive() {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(AppContextProvider.sAppContext, "server_keep_live", MessageStringBean("")),
                onSdkFailure = KeepLiveFailureHandler,
                onSdkSuccess = KeepSuccessHandler
            )
        )
    }

    /**
     * A failure is only logged with its code and message.
     */
    fun keepDownload(packageName: String) {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(AppContextProvider.sAppContext, "server_keep_download", MessageStringBean(packageName)),
                onSdkFailure = { SDKLog.d(TAG, "keep download onFailure code ${it.errorCode} msg ${it.message}") },
                onSdkSuccess = KeepDownloadSuccessCallback
            )
        )
    }

    /**
     * Sent with empty data; the outcomes go only to the fixed handlers.
     */
    fun unApplyRes() {
        send(
            ApiRequest<MessageStringBean>(
                createMessage(AppContextProvider.sAppContext, "server_un_apply_res", MessageStringBean("")),
                onSdkFailure = UnApplyResFailureHandler,
                onSdkSuccess = UnApplyResSuccessHandler
            )
        )
    }
}

/*
 * Forwards game SDK calls to a service over one shared connection, and keeps local SDK state in
 * step with the replies. Each public method wraps a Parcelable payload in an SdkMessage, which
 * also carries encrypted tokens, consent and login flags, trace and device data from
 * SdkSettingsStore. It then sends the message as an ApiRequest with failure, cancel and success
 * handlers. The connection stub comes from registerBinder. startInit carries the most logic: it
 * stores the init result in SdkSettingsStore, SdkConfig and ChannelLoginInfo, and may then start
 * Bangcle initialization, whose status is sent back through reportBangcleInitStatus. Most other
 * methods only log their outcome or pass it to a callback.
 */
package com.hihonor.gamecenter.gamesdk.sdk.fallback

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.ConnectionListener
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.DownLoadResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.EventBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ExitResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ExtendedJsonDataBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.HeartBeatCallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.HeartBeatResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.InitParamsFallbackBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JsonStringBean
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
import com.hihonor.gamecenter.gamesdk.sdk.ActivityTracker
import com.hihonor.gamecenter.gamesdk.sdk.AppContextProvider
import com.hihonor.gamecenter.gamesdk.sdk.ChannelProvider
import com.hihonor.gamecenter.gamesdk.sdk.download.MultipleExecutor
import com.hihonor.gamecenter.gamesdk.sdk.download.OkDownloadHelper
import com.hihonor.gamecenter.gamesdk.sdk.fallback.anti.AntiAddictionManager
import com.hihonor.gamecenter.gamesdk.sdk.fallback.heartbeat.HeartbeatManager
import com.hihonor.gamecenter.gamesdk.sdk.login.LoginConfig
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.obtainmms.MmsObtainer
import com.hihonor.gamecenter.gamesdk.sdk.utils.BangcleInitializer
import com.hihonor.gamecenter.gamesdk.sdk.utils.ChannelLoginInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.DeviceInfo
import com.hihonor.gamecenter.gamesdk.sdk.utils.KeyStoreCipher
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkConfig
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gcjointsdk.APICallback
import com.hihonor.gamecenter.gcjointsdk.UnionGameListener

/**
 * Singleton whose only mutable state is the initialized flag and the one connection that every
 * request goes through.
 */
object FallbackApiManager {

	private const val TAG = "FallbackApiManager"

	/**
	 * Set by the first startInit call, so later calls in the same process skip
	 * OkDownloadHelper.init.
	 */
	private var initialized = false

	/**
	 * The listener only logs connect results, so callers of the methods below learn nothing from
	 * it directly.
	 */
	private val connection = FcConnection(object : ConnectionListener {
		override fun onConnected() {
			SDKLog.d(TAG, "onConnected")
		}

		override fun onConnectionFailed(apiException: ApiException) {
			SDKLog.d(TAG, "onConnectionFailed:$apiException")
		}
	})

	/**
	 * Only the key "fallback_gcjoint_binder_key" sets the stub. Any other key is logged and
	 * ignored, and the previously set stub stays in place.
	 */
	fun registerBinder(key: String, caller: CallerBinder) {
		if (TextUtils.equals("fallback_gcjoint_binder_key", key)) {
			connection.setConnectionStub(caller)
		} else {
			SDKLog.e(TAG, "invalid binder key")
		}
	}

	/**
	 * Every request in this object goes through this single connection.
	 */
	private fun <Result> send(request: ApiRequest<Result>) {
		connection.execute(request)
	}

	/**
	 * Builds the same message as createRealNameMessage, except that realNameEnabled is fixed to
	 * true instead of read from SdkSettingsStore. Only checkUpdate uses it. Tokens are encrypted
	 * again on each call, and a null deviceId is sent as an empty string.
	 */
	private fun createMessage(context: Context, action: String, data: Parcelable): SdkMessage {
		val realNameEnabled = true
		val accessToken = KeyStoreCipher.encrypt(SdkSettingsStore.accessToken)
		val sdkSessionToken = KeyStoreCipher.encrypt(SdkSettingsStore.sessionToken)
		val privacyHasAgreed = SdkSettingsStore.getPrivacyAgreed()
		val notifyFinished = SdkSettingsStore.notifyFinished
		val realNameRequired = SdkSettingsStore.realNameRequired
		val loginRequired = SdkSettingsStore.loginRequired
		val newTraceId = SdkSettingsStore.traceId
		val gameVersion = SdkSettingsStore.gameVersion
		val deviceId = SdkSettingsStore.deviceId ?: ""

		// The two version strings are literals, the same ones passed in createRealNameMessage.
		return MessageUtil.createSDKMessage(
			context, action, data, accessToken, sdkSessionToken,
			"2.0.19.301", "20019301",
			privacyHasAgreed, notifyFinished, realNameRequired,
			loginRequired, realNameEnabled, newTraceId, gameVersion, deviceId,
			DeviceInfo.info(), channel = ChannelProvider.getChannel()
		)
	}

	/**
	 * onFailure can fire from three paths: transport failure, cancel, or a success reply whose
	 * apiException code is not SUCCESS. onSuccess fires only when that code equals SUCCESS.
	 */
	fun startInit(
		context: Context,
		initParamsBean: InitParamsFallbackBean,
		from: String,
		resultCode: Int,
		resultMessage: String?,
		onFailure: (ApiException) -> Unit,
		onSuccess: (String) -> Unit,
	) {
		if (!initialized) {
			OkDownloadHelper.init(context)
			initialized = true
		}

		// The current time in milliseconds is stored as a string on every call, before the request
		// is built.
		SdkSettingsStore.setTimestamp(System.currentTimeMillis().toString())
		MmsObtainer.obtain()
		SdkSettingsStore.setInitializing(true)
		// Channel "1" always disables the profile requirement, whatever the bean's isNeedProfile
		// says.
		if (ChannelProvider.getChannel() == "1") {
			LoginConfig.instance.setNeedProfile(false)
		} else {
			LoginConfig.instance.setNeedProfile(initParamsBean.isNeedProfile)
		}
		// The origin is set before any recordStatus or recordFailure call below, including the
		// ones made from the request callbacks.
		FallbackErrorReporter.setFrom(from)
		// A nonzero resultCode describes an earlier error, and it is recorded before the request
		// is sent. For example, resultCode 5 is recorded with its message, while 0 records
		// nothing.
		if (resultCode != 0) {
			SDKLog.d(TAG, " fallback startInit reportServiceErrorEvent resultCode = $resultCode, resultMessage = $resultMessage ")
			FallbackErrorReporter.recordStatus(resultCode, resultMessage)
		}
		send(
			ApiRequest<ResultFallbackBean>(
				createRealNameMessage(context, "server_init", initParamsBean),
				{ exception -> // onFailure
					onFailure(exception)
					// The caller is notified first. Then the real-name mode is reset to 0 and
					// false, and channel "1" login info is cleared. Only a service-disconnected
					// error is passed to FallbackErrorReporter.
					SDKLog.d(TAG, "startInit is onFailure $exception")
					SdkSettingsStore.setCloudRealNameAuthMode(0)
					SdkSettingsStore.setMode2IsRealName(false)
					if (ChannelProvider.getChannel() == "1") {
						ChannelLoginInfo.reset()
					}
					if (exception.errorCode == ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED) {
						FallbackErrorReporter.recordFailure(exception.errorCode, exception.message)
						FallbackErrorReporter.recordStatus(exception.errorCode, exception.message)
					}
				},
				{ // onCanceled
					// A cancel reaches the caller as a CANCEL ApiException and gets the same reset
					// as a failure, but no error report.
					onFailure(ApiException.generateApiException(ApiException.CANCEL))
					SDKLog.d(TAG, "startInit is canceled")
					SdkSettingsStore.setCloudRealNameAuthMode(0)
					SdkSettingsStore.setMode2IsRealName(false)
					if (ChannelProvider.getChannel() == "1") {
						ChannelLoginInfo.reset()
					}
				},
				{ msg -> // onSuccess
					SdkSettingsStore.setWelcomeFinished(msg.welComeHasFinished)
					// These flags are stored from every reply, before the error code is checked.
					SdkSettingsStore.setFirstInit(msg.isFirstInit)
					SdkSettingsStore.setNotifyFinished(msg.hasNotifyFinished)
					SdkSettingsStore.setGameUpdateCanceled(msg.isGameUpdateCanceled)
					//防止token null
					if (msg.token.isNullOrEmpty()) {
						// An empty or null token clears both the token and the openId. A non-empty
						// token is decrypted and stored, and the openId is left unchanged.
						SdkSettingsStore.setToken("")
						SdkSettingsStore.setOpenId("")
					} else {
						SdkSettingsStore.setToken(KeyStoreCipher.decrypt(msg.token))
					}

					//初始化失败
					if (msg.apiException.errorCode != ApiException.SUCCESS) {
						// A reply can carry an error code in its apiException. It gets the same
						// handling as the transport-failure path, including the disconnected-only
						// error report.
						SDKLog.d(TAG, "${msg}startInit is onFailure")
						onFailure(msg.apiException)
						SdkSettingsStore.setCloudRealNameAuthMode(0)
						SdkSettingsStore.setMode2IsRealName(false)
						if (ChannelProvider.getChannel() == "1") {
							ChannelLoginInfo.reset()
						}
						if (msg.apiException.errorCode == ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED) {
							FallbackErrorReporter.recordFailure(msg.apiException.errorCode,
								msg.apiException.message
							)
							FallbackErrorReporter.recordStatus(msg.apiException.errorCode,
								msg.apiException.message
							)
						}
					} else {
						// Parses the extended JSON carried in the reply. The parsed bean feeds
						// SdkConfig and, on channel "1", ChannelLoginInfo.
						val extendedJsonDataBean =
							JsonUtil.jsonToBean(
								msg.extendedJsonDataBean,
								ExtendedJsonDataBean::class.java
							)
						// If the extended JSON does not parse, SdkConfig and ChannelLoginInfo keep
						// their previous values and the login session token is not cleared.
						if (extendedJsonDataBean != null) {
							// A null switch keeps the current value of isBangcleEnabled.
							SdkConfig.isBangcleEnabled = extendedJsonDataBean.riskBangcleSdkSwitch
								?: SdkConfig.isBangcleEnabled
							// The trace id is stored here and read later by
							// reportBangcleInitStatus.
							SdkConfig.riskBangcleTraceId = extendedJsonDataBean.riskBangcleTraceId
							// The bean's bangcleReInitCount field is stored as
							// SdkConfig.timeoutMillis, which is later passed to
							// BangcleInitializer.initialize.
							SdkConfig.timeoutMillis = extendedJsonDataBean.bangcleReInitCount
							// Channel login info is copied from the extended JSON only on channel "1".
							if (ChannelProvider.getChannel() == "1") {
								ChannelLoginInfo.bindMode = extendedJsonDataBean.bindMode
								ChannelLoginInfo.loginSessionToken = extendedJsonDataBean.loginSessionToken
								ChannelLoginInfo.openId = extendedJsonDataBean.openId
								ChannelLoginInfo.unionId = extendedJsonDataBean.unionId
								ChannelLoginInfo.loginTraceId = extendedJsonDataBean.loginTraceId
								ChannelLoginInfo.displayName = extendedJsonDataBean.displayName
								ChannelLoginInfo.headPictureUrl = extendedJsonDataBean.headPictureURL
							}
							// The login session token is cleared whenever the extended JSON
							// parses, on every channel.
							SdkSettingsStore.setLoginSessionToken("")
						} else {
							SDKLog.d(TAG, "extendedJsonDataBean is null")
						}
						// The real-name mode and flag come from the reply only on this success
						// path. The failure paths reset them to 0 and false instead.
						SdkSettingsStore.setCloudRealNameAuthMode(msg.cloudRealNameAuthMode)
						SdkSettingsStore.setMode2IsRealName(msg.mode2IsRealName)
						val unionId = msg.unionId
						// A null unionId keeps the one already stored.
						if (unionId != null) {
							SdkSettingsStore.setUnionId(unionId)
						}

						// Anti-addiction and heartbeat updates are posted to the UI thread. A null
						// or non-positive remainSeconds leaves the remaining time as it is: 0 is
						// skipped, while 120 is pushed. A frequency of 0 or less keeps the stored
						// frequency. The heartbeat manager is reset after every successful init.
						MultipleExecutor.runOnUiThread {
							if ((msg.remainSeconds ?: 0L) > 0L) {
								msg.remainSeconds?.apply {
									AntiAddictionManager.updateRemainSeconds(this)
								}
							}
							if (msg.frequency > 0) {
								SdkSettingsStore.setFrequency(msg.frequency)
							}
							HeartbeatManager.instance.getManager().reset()
						}

						// The logged-in flag is set before onSuccess is called.
						SdkSettingsStore.setLoggedIn(true)
						onSuccess(msg.message)
						SDKLog.d(TAG, "${msg.message}startInit is onSuccess")
						// Bangcle starts only when the switch is on after the update above. It
						// uses a freshly encrypted access token and the stored game version, and
						// its result code and message are reported back to the service.
						if (SdkConfig.isBangcleEnabled) {
							BangcleInitializer.initialize(context, msg.oaid,
								KeyStoreCipher.encrypt(SdkSettingsStore.accessToken),
								SdkSettingsStore.gameVersion, SdkConfig.timeoutMillis) { code, message ->
								SDKLog.d(TAG, "bangcle init finish $code")
								// The status is reported with SdkConfig.riskBangcleTraceId as read when
								// the initializer calls back.
								reportBangcleInitStatus(code, message)
							}
						}
					}
				}
			)
		)
	}

	fun reportData(context: Context, eventBean: EventBean) {
		// Fire-and-forget: the outcome is only logged, and the caller gets no result.
		send(
			ApiRequest<MessageStringBean>(
				createRealNameMessage(context, "server_report_data", eventBean),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}reportData is onFailure")
				}, { // onCanceled
					SDKLog.d(TAG, "reportData is canceled")
				}, { msg -> // onSuccess
					SDKLog.d(TAG, "${msg.message}reportData is onSuccess")
				},
			)
		)
	}

	fun updateDownloadResult(context: Context, downLoadResultBean: DownLoadResultBean) {
		// Fire-and-forget like reportData: the outcome is only logged.
		send(
			ApiRequest<MessageStringBean>(
				createRealNameMessage(context, "server_download_manager", downLoadResultBean),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}downLoadResultUpdate is onFailure")
				}, { // onCanceled
					SDKLog.d(TAG, "downLoadResultUpdate is canceled")
				}, { msg -> // onSuccess
					SDKLog.d(TAG, "${msg.message}downLoadResultUpdate is onSuccess")
				},
			)
		)
	}

	fun showGameOverDialog(context: Context, onClosed: () -> Unit = {}) {
		// onClosed runs only on a success reply. After a failure or a cancel it is never called.
		send(
			ApiRequest<MessageStringBean>(
				createRealNameMessage(context, "server_show_game_over_dialog", MessageStringBean("")),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}startShowAddictionDialog is onFailure")
				}, { // onCanceled
					SDKLog.d(TAG, "startShowAddictionDialog is canceled")
				}, { msg -> // onSuccess
					SDKLog.d(TAG, "${msg.message}startShowAddictionDialog is onSuccess")
					onClosed()
				},
			)
		)
	}

	fun getHeartbeat(context: Context, type: Int, listener: UnionGameListener? = null) {
		// Sends the heartbeat type to the service. Only replies of type 1 or 3 change state: they
		// set the logged-in flag from isLogin. A logged-out reply clears the token and openId, and
		// only on channel "1" also resets ChannelLoginInfo and calls listener.onLogout(""). For
		// example, a type 2 reply, or a type 1 reply with isLogin true on another channel, changes
		// no login data.
		send(
			ApiRequest<HeartBeatResultBean>(
				createRealNameMessage(context, "server_heartbeat", HeartBeatCallbackBean(type)),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}toGetHeartbeat is onFailure")
				}, { // onCanceled
					SDKLog.d(TAG, "toGetHeartbeat is canceled")
				}, { msg -> // onSuccess
					SDKLog.d(TAG, "toGetHeartbeat is onSuccess ${msg.isLogin}")
					if (msg.type == 1 || msg.type == 3) {
						SdkSettingsStore.setLoggedIn(msg.isLogin)
						if (!msg.isLogin) {
							SdkSettingsStore.setToken("")
							SdkSettingsStore.setOpenId("")
							if (ChannelProvider.getChannel() == "1") {
								ChannelLoginInfo.reset()
								listener?.onLogout("")
							}
						}
					}
				},
			)
		)
	}

	fun reportGameInfo(userGameInfoBean: UserGameInfoBean, callback: APICallback) {
		// Uses the application context instead of a caller's context. Both callbacks are posted to
		// the UI thread, and no cancel handler is passed here.
		send(
			ApiRequest<MessageStringBean>(
				createRealNameMessage(AppContextProvider.sAppContext, "server_report_game_info", userGameInfoBean),
				{ exception -> // onFailure
					MultipleExecutor.runOnUiThread { callback.onFailure(exception.errorCode, exception.message) }
				},
				onSuccess = { msg -> // onSuccess
					MultipleExecutor.runOnUiThread { callback.onSuccess(msg.message) }
				},
			)
		)
	}

	fun showExitDialog(exitDialogData: String, activity: Activity, onExit: (Int) -> Unit) {
		// Failure and cancel exit the game without calling onExit. For example, code 1 or 3 calls
		// onExit and then exits, code 0 or 2 only calls onExit, and any other code does nothing.
		send(
			ApiRequest<ExitResultBean>(
				createRealNameMessage(activity, "server_show_game_exit_dialog", MessageStringBean(exitDialogData)),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}startShowExitDialog is onFailure")
					ActivityTracker.exitGame()
				},
				{ // onCanceled
					SDKLog.d(TAG, "startShowExitDialog is canceled")
					ActivityTracker.exitGame()
				},
				{ msg -> // onSuccess
					SDKLog.d(TAG, "startShowExitDialog is onSuccess -> ${msg.code}")
					// onExit gets the raw reply code, so the caller can tell the four handled
					// codes apart.
					when (msg.code) {
						1, 3 -> {
							onExit.invoke(msg.code)
							ActivityTracker.exitGame()
						}
						0, 2 -> {
							onExit.invoke(msg.code)
						}
					}
				}
			)
		)
	}

	fun runInvisible(runInvisibleBean: RunInvisibleBean) {
		// The isFinishAll flag is logged before sending. The reply itself is only logged.
		SDKLog.d(TAG, "sdkRunBackground2Invisible isFinishAll -> ${runInvisibleBean.isFinishAll}")

		send(
			ApiRequest<RunInvisibleResultBean>(
				createRealNameMessage(AppContextProvider.sAppContext, "server_run_background_invisible", runInvisibleBean),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}sdkRunBackground2Invisible is onFailure")
				},
				{ // onCanceled
					SDKLog.d(TAG, "sdkRunBackground2Invisible is canceled")
				},
				{ msg -> // onSuccess
					SDKLog.d(TAG, "sdkRunBackground2Invisible is onSuccess")
				}
			)
		)
	}

	fun initiateSdk() {
		// Sends an empty MessageStringBean with the application context. The outcome is only
		// logged.
		send(
			ApiRequest<MessageStringBean>(
				createRealNameMessage(AppContextProvider.sAppContext, "server_sdk_initiate", MessageStringBean("")),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}sdk sdkInitiate  is onFailure")
				},
				{ // onCanceled
					SDKLog.d(TAG, "sdk sdkInitiate  is canceled")
				},
				{ msg -> // onSuccess
					SDKLog.d(TAG, "${msg.message}sdk sdkInitiate  is onSuccess")
				}
			)
		)
	}

	fun noticePayFinish(context: Context, noticePayFinishBean: NoticePayFinishBean) {
		// Fire-and-forget notice. The outcome is only logged.
		send(
			ApiRequest<MessageStringBean>(
				createRealNameMessage(context, "server_notice_pay_finish", noticePayFinishBean),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}noticePayFinish is onFailure")
				},
				{ // onCanceled
					SDKLog.d(TAG, "noticePayFinish is canceled")
				},
				{ msg -> // onSuccess
					SDKLog.d(TAG, "noticePayFinish is onSuccess")
				}
			)
		)
	}

	fun checkUpdate(callback: APICallback) {
		// This is the only request built with createMessage, so it always sends realNameEnabled as
		// true. Unlike reportGameInfo, it calls the callback directly rather than posting it to
		// the UI thread, and it passes the reply's resultMessage.
		send(
			ApiRequest<VersionResultBean>(
				createMessage(AppContextProvider.sAppContext, "server_check_update", MessageStringBean("")),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}checkUpdate onFailure:$exception")
					callback.onFailure(exception.errorCode, exception.message)
				},
				onSuccess = { msg -> // onSuccess
					SDKLog.d(TAG, "checkUpdate onSuccess:${msg}")
					callback.onSuccess(msg.resultMessage)
				}
			)
		)
	}

	fun noticePayPullUp(context: Context, payPullUpBean: PayPullUpBean) {
		// Fire-and-forget notice. The outcome is only logged.
		send(
			ApiRequest<MessageStringBean>(
				createRealNameMessage(context, "server_notice_pay_pull_up", payPullUpBean),
				{ exception -> // onFailure
					SDKLog.d(TAG, "${exception}noticePayPullUp is onFailure")
				},
				{ // onCanceled
					SDKLog.d(TAG, "noticePayPullUp is canceled")
				},
				{ msg -> // onSuccess
					SDKLog.d(TAG, "noticePayPullUp is onSuccess")
				}
			)
		)
	}

	private fun reportBangcleInitStatus(resultCode: Int, resultMessage: String) {
		// SdkConfig.riskBangcleTraceId is read when the report is built. The bean is sent as JSON
		// text with the action name repeated as its type.
		val data = ReportBangcleInitStatusRequestBean(resultCode, resultMessage, SdkConfig.riskBangcleTraceId)
		// No cancel handler is passed here, and the outcome is only logged. Nothing is retried.
		send(
			ApiRequest<JsonStringBean>(
				createRealNameMessage(AppContextProvider.sAppContext, "server_report_bangcle_init_status", JsonStringBean(type = "server_report_bangcle_init_status", jsonData = JsonUtil.toJson(data))),
				{ exception -> // onFailure
					SDKLog.d(TAG, "report Bangcle Init Status failure:$exception")
				},
				onSuccess = { msg -> // onSuccess
					SDKLog.d(TAG, "report Bangcle Init Status success:$msg")
				}
			)
		)
	}

	/**
	 * All fields are read from SdkSettingsStore when the message is built, so state changes made
	 * after a send do not reach that request. Unlike createMessage, realNameEnabled comes from the
	 * store. Access and session tokens are encrypted on every call, and a null deviceId is sent as
	 * an empty string.
	 */
	private fun createRealNameMessage(context: Context, action: String, data: Parcelable): SdkMessage {
		// Tokens are re-encrypted for each message rather than cached, so each request carries the
		// token value stored at build time.
		val accessToken = KeyStoreCipher.encrypt(SdkSettingsStore.accessToken)
		val sdkSessionToken = KeyStoreCipher.encrypt(SdkSettingsStore.sessionToken)
		val privacyHasAgreed = SdkSettingsStore.getPrivacyAgreed()
		val notifyFinished = SdkSettingsStore.notifyFinished
		val realNameRequired = SdkSettingsStore.realNameRequired
		val loginRequired = SdkSettingsStore.loginRequired
		val realNameEnabled = SdkSettingsStore.realNameEnabled
		val newTraceId = SdkSettingsStore.traceId
		val gameVersion = SdkSettingsStore.gameVersion
		val deviceId = SdkSettingsStore.deviceId ?: ""
		return MessageUtil.createSDKMessage(
			context, action, data, accessToken, sdkSessionToken,
			"2.0.19.301", "20019301",
			privacyHasAgreed, notifyFinished, realNameRequired,
			loginRequired, realNameEnabled, newTraceId, gameVersion, deviceId,
			DeviceInfo.info(), channel = ChannelProvider.getChannel()
		)
	}

}

/*
 * Dispatches each incoming SdkMessage by its action string to account sign-in, activity launches,
 * download and install handling, shared preferences, toasts or process exit, and answers through
 * the Callback with a bean. Bodies are read with body, which throws when the body is absent or of
 * another type. Download and install calls go to the fallback UpdateClientManager when this
 * messenger belongs to an FcConnection, and to the regular one otherwise. The account actions
 * answer later, from AccountLoginUtils' listeners, rather than inside onCall.
 */
package com.hihonor.gamecenter.gamesdk.sdk.service

import android.content.Intent
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.DialogActivityBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.GetLoginResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.InstallPackageBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JsonStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpMarketDetailBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.PreferenceBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.StartDownloadBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.ToastBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.ActivityDispatcher
import com.hihonor.gamecenter.gamesdk.sdk.ActivityTracker
import com.hihonor.gamecenter.gamesdk.sdk.fallback.FcConnection
import com.hihonor.gamecenter.gamesdk.sdk.interfaces.AccountInfoListener
import com.hihonor.gamecenter.gamesdk.sdk.interfaces.AuthorizeListener
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.startactivity.ActivityLauncher
import com.hihonor.gamecenter.gamesdk.sdk.update.UpdateClientManager
import com.hihonor.gamecenter.gamesdk.sdk.util.AccountLoginUtils
import com.hihonor.gamecenter.gamesdk.sdk.utils.SdkSettingsStore
import com.hihonor.gamecenter.gamesdk.sdk.utils.SharedPreferenceDelegate
import com.hihonor.gamecenter.gamesdk.sdk.utils.ToastUtil
import org.json.JSONObject
import com.hihonor.gamecenter.gamesdk.sdk.fallback.UpdateClientManager as FallbackUpdateClientManager

/**
 * The SDK's binder, handed to the core in "server_connect": answers the core's `client_*` actions
 * with the SDK-side helpers. Download results go back over the path this binder belongs to.
 */
class ServiceMessenger(private val connection: AbstractConnection) : CallerBinder() {

    private val tag = "ServiceMessenger"

    /**
     * Worked out from the connection's runtime type on every read.
     */
    private val fallback: Boolean
        get() = connection is FcConnection

    override fun onCall(message: SdkMessage, callback: Callback) {
        SDKLog.d(tag, "onCall ${message.action}")
        when (message.action) {
            "client_login_honor_account" -> loginHonorAccount(message, callback)
            "client_open_honor_account" -> openHonorAccount(message, callback)
            "client_save_exit_dialog_data" -> {
                // Stored as given; the answer only confirms the save.
                SdkSettingsStore.exitDialogData = body<MessageStringBean>(message).message
                callback.onSuccess(MessageStringBean("save exit dialog data"))
            }
            "client_start_dialog_activity" -> {
                val bean = body<DialogActivityBean>(message)
                // Answers success right after launch() returns.
                ActivityLauncher(bean.packageName, bean.activityName, bean.taskQueueKey).launch()
                callback.onSuccess(MessageStringBean("start dialog activity"))
            }
            "client_run_on_visible" -> callback.onSuccess(MessageStringBean(ActivityTracker.isVisible().toString()))
            "client_start_download" -> {
                val bean = body<StartDownloadBean>(message)
                // For example, a messenger owned by an FcConnection sends the StartDownloadBean to
                // FallbackUpdateClientManager; either way, the answer echoes bean.downLoadState.
                if (fallback) {
                    FallbackUpdateClientManager.handleDownloadState(bean)
                } else {
                    UpdateClientManager.handleDownloadState(bean)
                }
                callback.onSuccess(MessageStringBean(bean.downLoadState))
            }
            "client_install_package_normal" -> {
                val bean = body<InstallPackageBean>(message)
                if (fallback) {
                    // The two managers use different method names, but both take the file path and
                    // isHonorService.
                    FallbackUpdateClientManager.installDownloadedFile(bean.filePath, bean.isHonorService)
                } else {
                    UpdateClientManager.installPackage(bean.filePath, bean.isHonorService)
                }
                callback.onSuccess(MessageStringBean("install package"))
            }
            "client_kill_process" -> {
                // Answered before exitGame, so the core gets back its own message before the game
                // exits.
                callback.onSuccess(MessageStringBean(body<MessageStringBean>(message).message))
                ActivityTracker.exitGame()
            }
            "client_put_sp" -> {
                // The body type is inferred as PreferenceBean from putPreference's parameter.
                putPreference(body(message))
                callback.onSuccess(MessageStringBean("put sp"))
            }
            "client_get_sp" -> callback.onSuccess(getPreference(body(message)))
            "client_app_market_detail_jump" -> {
                // Always uses the regular UpdateClientManager, on either path.
                UpdateClientManager.jumpToMarket(body<JumpMarketDetailBean>(message))
                callback.onSuccess(MessageStringBean("market detail jump"))
            }
            // The core keeps the answer as the SDK's version.
            "client_get_tracking_info" -> callback.onSuccess(MessageStringBean(SDK_VERSION))
            "client_intent_start_activity" -> {
                val intent = body<Intent>(message)
                // Starts the Intent from whatever activity ActivityDispatcher supplies; success is
                // answered without waiting for that.
                ActivityDispatcher.instance.runWithActivity { it.startActivity(intent) }
                callback.onSuccess(MessageStringBean("start activity"))
            }
            "client_show_toast" -> {
                ToastUtil.showToast(body<ToastBean>(message).message)
                callback.onSuccess(MessageStringBean("show toast"))
            }
            "client_get_p_n_auth" -> getPnAuth(callback)
            "client_disconnect" -> {
                // Answered first, while the link the answer travels over is still bound;
                // disconnect then unbinds it.
                callback.onSuccess(MessageStringBean("disconnect"))
                connection.disconnect()
            }
            else -> {
                // Unknown actions fail with SERVICE_ERROR_SERVICE_ARGUMENTS_INVALID, with the
                // action name as the message.
                SDKLog.e(tag, "unknown action ${message.action}")
                callback.onFailure(
                    ApiException.generateApiException(ApiException.SERVICE_ERROR_SERVICE_ARGUMENTS_INVALID, message.action)
                )
            }
        }
    }

    /**
     * A missing or mistyped body answers SERVICE_ERROR_PARSE_MESSAGE_BODY through CallerBinder.
     */
    private inline fun <reified T : android.os.Parcelable> body(message: SdkMessage): T =
        MessageUtil.getBody<T>(message) ?: throw IllegalArgumentException("no ${T::class.java.simpleName} body")

    private fun loginHonorAccount(message: SdkMessage, callback: Callback) {
        // Only channelName is used from the request, and it is echoed back in the answer.
        val request = body<GetLoginResultBean>(message)
        AccountLoginUtils().silentSignIn(SdkSettingsStore.getAppId(), false, object : AccountInfoListener {
            override fun onSuccess(openId: String, authorizationCode: String, source: String) {
                // The source the listener reports is passed on unchanged.
                callback.onSuccess(GetLoginResultBean(request.channelName, openId, authorizationCode, source))
            }

            override fun onFailure(code: Int, message: String?) {
                // Account errors become ApiExceptions with the account service's code and message.
                callback.onFailure(ApiException.generateApiException(code, message))
            }
        })
    }

    /**
     * Switching account goes through the logout page, which signs in the account chosen there.
     */
    private fun openHonorAccount(message: SdkMessage, callback: Callback) {
        val request = body<GetLoginResultBean>(message)
        AccountLoginUtils().logoutAccount(SdkSettingsStore.getAppId(), object : AuthorizeListener {
            override fun onSuccess(openId: String, authorizationCode: String) {
                // The source is fixed to "1", the value AccountInfoListener gives for openId and
                // code that came from the authorize page.
                callback.onSuccess(GetLoginResultBean(request.channelName, openId, authorizationCode, "1"))
            }

            override fun onFailure(code: Int, message: String?) {
                callback.onFailure(ApiException.generateApiException(code, message))
            }
        })
    }

    private fun getPnAuth(callback: Callback) {
        // On success the answer is a JsonStringBean named after the action, holding for example
        // {"openId":"a","authorizationCode":"b"}.
        AccountLoginUtils().authorize(SdkSettingsStore.getAppId(), true, object : AuthorizeListener {
            override fun onSuccess(openId: String, authorizationCode: String) {
                val json = JSONObject().put("openId", openId).put("authorizationCode", authorizationCode)
                callback.onSuccess(JsonStringBean("client_get_p_n_auth", json.toString()))
            }

            override fun onFailure(code: Int, message: String?) {
                callback.onFailure(ApiException.generateApiException(code, message))
            }
        })
    }

    /**
     * The filled value slot picks the type, in PreferenceBean's order.
     */
    private fun putPreference(bean: PreferenceBean) {
        // Only the first filled slot is stored: a bean with both valueLong and valueInt set stores
        // only the Long.
        when {
            bean.valueLong != null -> {
                // The delegate's default only fixes the stored type; the assignment writes
                // bean.valueLong under bean.key.
                var value by SharedPreferenceDelegate(bean.key, 0L)
                value = bean.valueLong
            }
            bean.valueString != null -> {
                var value by SharedPreferenceDelegate(bean.key, "")
                value = bean.valueString
            }
            bean.valueInt != null -> {
                var value by SharedPreferenceDelegate(bean.key, 0)
                value = bean.valueInt
            }
            bean.valueBoolean != null -> {
                var value by SharedPreferenceDelegate(bean.key, false)
                value = bean.valueBoolean
            }
            bean.valueFloat != null -> {
                var value by SharedPreferenceDelegate(bean.key, 0f)
                value = bean.valueFloat
            }
            else -> throw IllegalArgumentException("no value for ${bean.key}")
        }
    }

    /**
     * The filled default slot picks the type; the answer carries the stored value in the matching
     * value slot.
     */
    private fun getPreference(bean: PreferenceBean): PreferenceBean {
        return when {
            bean.defaultLong != null -> {
                // Reads with the caller's default, so a key that was never stored answers with
                // that default; for example, defaultInt 5 for a missing key gives valueInt 5.
                val value by SharedPreferenceDelegate(bean.key, bean.defaultLong)
                PreferenceBean(bean.key, valueLong = value)
            }
            bean.defaultString != null -> {
                val value by SharedPreferenceDelegate(bean.key, bean.defaultString)
                PreferenceBean(bean.key, valueString = value)
            }
            bean.defaultInt != null -> {
                val value by SharedPreferenceDelegate(bean.key, bean.defaultInt)
                PreferenceBean(bean.key, valueInt = value)
            }
            bean.defaultBoolean != null -> {
                val value by SharedPreferenceDelegate(bean.key, bean.defaultBoolean)
                PreferenceBean(bean.key, valueBoolean = value)
            }
            bean.defaultFloat != null -> {
                val value by SharedPreferenceDelegate(bean.key, bean.defaultFloat)
                PreferenceBean(bean.key, valueFloat = value)
            }
            else -> throw IllegalArgumentException("no default for ${bean.key}")
        }
    }

    private companion object {
        /**
         * The same text as the version sent in the server_connect header.
         */
        const val SDK_VERSION = "2.0.19.301"
    }
}

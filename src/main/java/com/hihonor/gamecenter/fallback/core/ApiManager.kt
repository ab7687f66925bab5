/*
 * ApiManager turns client-side requests into core messages and sends them over the
 * FallbackServiceConnection it is given. Each method builds an SdkMessage with
 * MessageUtil.createCoreMessage on FallbackCore.coreChannel(), using a fixed action string and a
 * payload bean. It then wraps that message in an ApiRequest whose onError, onResult and sometimes
 * onCanceled lambdas log the outcome and pass it on to the caller's listener or callback. Every
 * request goes out through the private sendRequest. The one-line members near the end only forward
 * to the longer methods, and attach just stores a Session in a field.
 */
package com.hihonor.gamecenter.fallback.core

import android.content.Intent
import com.hihonor.gamecenter.fallback.core.interfaces.HonorAccountListener
import com.hihonor.gamecenter.fallback.core.service.FallbackServiceConnection
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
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
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Holds no transport logic of its own; requests reach the service only through the connection
 * passed to the constructor.
 */
class ApiManager(
    private val connection: FallbackServiceConnection
) {

    /**
     * The session this manager sends for, set once the session is wired.
     */
    private var session: Session? = null

    /**
     * 登录账号
     */
    fun loginHonorAccount(bean: GetLoginResultBean, listener: HonorAccountListener) {
        // The action string travels in the message together with the bean, and it is the only
        // thing that tells this request apart from openHonorAccount.
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_login_honor_account", bean
        )
        // On error the listener gets the exception's errorCode and message; on success it gets
        // openId, authorizationCode and loginType read from the returned GetLoginResultBean.
        sendRequest(
            ApiRequest<GetLoginResultBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "getHonorLoginResult onFailure $it")
                    listener.onFailure(it.errorCode, it.message)
                },
                onResult = {
                    SDKLog.d(TAG, "getHonorLoginResult onSuccess $it")
                    listener.onSuccess(it.openId, it.authorizationCode, it.loginType)
                },
            )
        )
    }

    /**
     *切换账号
     */
    fun openHonorAccount(bean : GetLoginResultBean, listener : HonorAccountListener){
        // Built the same way as loginHonorAccount and reports to the listener the same way; only
        // the action string and the log text differ.
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_open_honor_account", bean
        )
        sendRequest(
            ApiRequest<GetLoginResultBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "toChangeHonorAccount onFailure $it")
                    listener.onFailure(it.errorCode, it.message)

                },
                onResult = {
                    SDKLog.d(TAG, "toChangeHonorAccount onSuccess $it")
                    listener.onSuccess(it.openId, it.authorizationCode, it.loginType)
                }
            )
        )
    }

    /**
     * The raw string is wrapped in a MessageStringBean. Both outcomes are only logged, so the
     * caller gets no signal of whether the save succeeded.
     */
    fun saveExitData(exitDialogData: String) {
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_save_exit_dialog_data", MessageStringBean(exitDialogData)
        )
        sendRequest(
            ApiRequest<MessageStringBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "toSaveExitData onFailure $it")
                },
                onResult = {
                    SDKLog.d(TAG, "toSaveExitData onSuccess ${it.message}")
                }
            )
        )
    }

    /**
     * Fire-and-forget: the reply and any error are only logged.
     */
    fun startDialogActivity(bean: DialogActivityBean) {
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_start_dialog_activity", bean
        )
        sendRequest(
            ApiRequest<MessageStringBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "$it")

                },
                onResult = {
                    SDKLog.d(TAG, it.message)
                }
            )
        )
    }


    /**
     * The payload is an empty MessageStringBean, so the action string alone carries the request.
     */
    fun runOnVisible(onResult: (Boolean) -> Unit) {
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_run_on_visible", MessageStringBean("")
        )
        // Every outcome given here ends in exactly one onResult call. Error and cancel report
        // false. A reply is parsed with String.toBoolean, which is true only for "true" in any
        // letter case, so "TRUE" gives true while "1" or "" give false.
        sendRequest(
            ApiRequest<MessageStringBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "$it")
                    onResult(false)
                },
                onCanceled = {
                    onResult(false)
                },
                onResult = {
                    SDKLog.d(TAG, "SDK visible:$it")
                    onResult(it.message.toBoolean())
                }
            )
        )
    }

    /**
     * Fire-and-forget; the download request's outcome is only logged.
     */
    fun startDownload(bean: StartDownloadBean) {
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_start_download", bean
        )
        sendRequest(
            ApiRequest<MessageStringBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "startDownload onFailure $it")
                },
                onResult = {
                    SDKLog.d(TAG, "startDownload onSuccess ${it.message}")
                }
            )
        )
    }

    /**
     * Fire-and-forget; the install request's outcome is only logged.
     */
    fun installPackageNormal(bean: InstallPackageBean) {
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_install_package_normal", bean
        )
        sendRequest(
            ApiRequest<MessageStringBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "installPackageNormal onFailure $it")

                },
                onResult = {
                    SDKLog.d(TAG, "installPackageNormal onSuccess $it")
                }
            )
        )
    }
    /**
     * Private; the only caller shown is killProcessDelayed. The type string is sent as a
     * MessageStringBean.
     */
    private fun killProcess(type : String){
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_kill_process", MessageStringBean(type)
        )
        sendRequest(
            ApiRequest<MessageStringBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "toChangeHonorAccount onFailure $it")

                },
                onResult = {
                    SDKLog.d(TAG, "toChangeHonorAccount onSuccess ${it.message}")
                }
            )
        )
    }

    /**
     * The runtime type of data decides which positional slot of PreferenceBean gets the value.
     * Counting key as slot 1, Long goes to slot 2, String to 4, Int to 6, Boolean to 8 and Float
     * to 10.
     */
    fun <T> putPreferenceData(key: String, data: T, onResult: (Boolean) -> Unit = {}) {
        val preference = when (data){
            is Long -> {
                PreferenceBean(key, data)
            }
            is String -> {
                PreferenceBean(key, null, null, data)
            }
            is Int -> {
                PreferenceBean(key, null, null, null, null, data)
            }
            is Boolean -> {
                PreferenceBean(key, null, null, null, null, null, null, data)
            }
            is Float -> {
                PreferenceBean(key, null, null, null, null, null, null, null, null, data)
            }
            else -> {throw IllegalArgumentException("putPreferenceData This type of data cannot be saved!")}
        }
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_put_sp", preference
        )
        sendRequest(
            ApiRequest<MessageStringBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "putPreferenceData onFailure:$it")
                    onResult(false)
                },
                onResult = {
                    SDKLog.d(TAG, "putPreferenceData onSuccess:$it")
                    onResult(true)
                }
            )
        )
    }

    /**
     * The default value goes into the slot just after the one putPreferenceData uses for that
     * type: Long into 3, String into 5, Int into 7, Boolean into 9 and Float into 11. Unsupported
     * types throw at once, as in putPreferenceData.
     */
    fun <T> getPreferenceData(key: String, defaultValue: T, onResult: (T) -> Unit){
        val preference = when (defaultValue){
            is Long -> {
                PreferenceBean(key, null, defaultValue)
            }
            is String -> {
                PreferenceBean(key, null, null, null, defaultValue)
            }
            is Int -> {
                PreferenceBean(key, null, null, null, null, null, defaultValue)
            }
            is Boolean -> {
                PreferenceBean(key, null, null, null, null, null, null, null, defaultValue)
            }
            is Float -> {
                PreferenceBean(key, null, null, null, null, null, null, null, null, null, defaultValue)
            }
            else -> {throw IllegalArgumentException("getPreferenceData This type of data cannot be saved!")}
        }
        val msg: SdkMessage = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(), "client_get_sp", preference
        )
        sendRequest(
            ApiRequest<PreferenceBean>(
                message = msg,
                onError = {
                    SDKLog.d(TAG, "getPreferenceData onFailure:$it")
                    onResult(defaultValue)
                },
                onCanceled = { onResult(defaultValue) },
                onResult = {
                    SDKLog.d(TAG, "getPreferenceData onSuccess:$it")
                    when {
                        // The reply is decoded by the first non-null field, checked in the order
                        // Long, String, Int, Boolean, Float. Because of type erasure, the "as T"
                        // casts do not check anything at runtime. If a caller passes default 0 (an
                        // Int) and the reply fills valueLong with 5, onResult receives a Long, and
                        // the mismatch only shows up where the caller uses it as an Int.
                        it.valueLong != null -> {
                            onResult(it.valueLong as T)
                        }
                        it.valueString != null -> {
                            onResult(it.valueString as T)
                        }
                        it.valueInt != null -> {
                            onResult(it.valueInt as T)
                        }
                        it.valueBoolean != null -> {
                            onResult(it.valueBoolean as T)
                        }
                        it.valueFloat != null -> {
                            onResult(it.valueFloat as T)
                        }
                        else -> {
                            // This throw runs inside the result callback, not in the caller. On
                            // error or cancel onResult gets defaultValue.
                            throw IllegalArgumentException("getPreferenceData This type of data cannot be saved!")
                        }
                    }
                }
            )
        )
    }

    /**
     * Fire-and-forget; the outcome is only logged.
     */
    fun jumpMarketDetail(bean: JumpMarketDetailBean){
        val msg = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(),"client_app_market_detail_jump",bean)
        sendRequest(ApiRequest<MessageStringBean>(
            message = msg,
            onError = {
                SDKLog.d(TAG, "$it")

            }, onResult = {
                SDKLog.d(TAG, "Core appMarketDetailJump onResult :${it}")

            }
        ))
    }


    /**
     * Works on the session passed as a parameter, not on the one stored by attach. The reply's
     * message text becomes session.sdkVersion.
     */
    fun getSdkMmsTrackInfo(session: Session){
        SDKLog.d(TAG, "getSDKMMSTrackInfo start ")
        val msg = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(),"client_get_tracking_info", MessageStringBean(""))
        // The session is destroyed on error, on cancel and on success. On success the version is
        // stored before destroying, so the sdkVersion assignment must stay first.
        sendRequest(ApiRequest<MessageStringBean>(
            message = msg,
            onError = {
                SDKLog.d(TAG, "getSDKMMSTrackInfo onFailure $it")
                session.destroy()
            }, onCanceled = {
                SDKLog.d(TAG, "getSDKMMSTrackInfo onCanceled ")
                session.destroy()
            }, onResult = {
                SDKLog.d(TAG, "getSDKMMSTrackInfo onSuccess ")
                session.sdkVersion = it.message
                session.destroy()
            }
        ))
    }

    /**
     * The Intent itself is the payload, passed by name as data rather than wrapped in a bean.
     */
    fun intentStartActivity(intent: Intent){
        val msg = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(),"client_intent_start_activity", data = intent)
        sendRequest(ApiRequest<MessageStringBean>(
            message = msg,
            onError = {
                SDKLog.d(TAG, "intentStartActivity onFailure:$it")
            }, onResult = {
                SDKLog.d(TAG, "intentStartActivity onSuccess:${it.message}")
            }
        ))
    }

    /**
     * Reports true for any reply and false on error or cancel. The default callback does nothing,
     * so callers may ignore the result.
     */
    fun showToast(toastBean: ToastBean, onResult: (Boolean) -> Unit = {}){
        val msg = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(),"client_show_toast", data = toastBean)
        sendRequest(ApiRequest<MessageStringBean>(
            message = msg,
            onError = {
                SDKLog.d(TAG, "showToast onFailure:$it")
                onResult(false)
            }, onCanceled = {
                onResult(false)
            }, onResult = {
                SDKLog.d(TAG, "showToast onSuccess:${it.message}")
                onResult(true)
            }
        ))
    }

    fun getPnAuth(jsonRequestBean: String, onSuccess: (JsonStringBean) -> Unit, onFailure: (ApiException) -> Unit){
        // The request JSON is wrapped in a JsonStringBean whose first field repeats the action
        // string.
        val msg = MessageUtil.createCoreMessage(
            FallbackCore.coreChannel(),"client_get_p_n_auth", data = JsonStringBean("client_get_p_n_auth",jsonRequestBean))
        // The reply JsonStringBean goes to onSuccess unchanged, and the ApiException goes to
        // onFailure as received; no onCanceled is supplied here.
        sendRequest(ApiRequest<JsonStringBean>(
            message = msg, onError = {
                SDKLog.d(TAG, "auth code failure $it")
                onFailure(it)
            }, onResult = {
                SDKLog.d(TAG, "auth code success")
                onSuccess(it)
            }
        ))
    }

    // 延迟 450 毫秒后再请求结束进程
    fun killProcessDelayed(type : String) {
        // The task is only posted, so this returns right away, and the kill message is built and
        // sent only when the delay elapses.
        TaskRunner.postDelayed({
            killProcess(type)
        },450)
    }

    /**
     * Replaces any session attached earlier.
     */
    fun attach(session: Session) {
        this.session = session
    }

    /**
     * This and the following one-line members forward their arguments unchanged and behave exactly
     * like their targets, including the immediate throw for unsupported preference types.
     */
    fun startActivity(bean: DialogActivityBean) = startDialogActivity(bean)

    fun checkSdkVisible(onResult: (Boolean) -> Unit) = runOnVisible(onResult)

    fun getLoginResult(bean: GetLoginResultBean, listener: HonorAccountListener) = loginHonorAccount(bean, listener)

    fun openMarketDetail(bean: JumpMarketDetailBean) = jumpMarketDetail(bean)

    fun launch(intent: Intent) = intentStartActivity(intent)

    fun <T> put(key: String, data: T, onResult: (Boolean) -> Unit = {}) = putPreferenceData(key, data, onResult)

    /**
     * Omits the callback, so putPreferenceData falls back to its default no-op and the caller
     * learns nothing about the outcome.
     */
    fun <T> saveValue(key: String, data: T) = putPreferenceData(key, data)

    fun <T> readValue(key: String, defaultValue: T, onResult: (T) -> Unit) = getPreferenceData(key, defaultValue, onResult)

    /**
     * The only path to the connection. Result is the type the request's onResult lambda receives.
     */
    private fun <Result> sendRequest(request: ApiRequest<Result>) {
        connection.sendRequest(request)
    }


    companion object {
        private const val TAG = "ApiManager"
    }
}

/*
 * Builds SdkMessage objects from an action, a header Bundle and a body Bundle, and pulls the body
 * bean back out. Every header starts from baseHeader, which records the sending process's package
 * name, uid and pid, and then adds its own keys: the connect header adds the game's setup, the SDK
 * message header adds tokens and state flags, and the core message header adds nothing. Each body
 * holds one Parcelable under KEY_BODY.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.utils

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage

/**
 * Builds the messages both sides send, and reads their bodies. The header keys below are what the
 * receiving side reads.
 */
object MessageUtil {
    /**
     * Taken from SdkMessage, so the key createBody writes and getBody reads stays the one
     * SdkMessage defines.
     */
    const val KEY_BODY = SdkMessage.KEY_BODY

    const val KEY_PACKAGE_NAME = "package_name"
    const val KEY_UID = "uid"
    const val KEY_PID = "pid"
    const val KEY_APP_ID = "app_id"
    const val KEY_CP_ID = "cp_id"
    const val KEY_SDK_VERSION_NAME = "sdk_version_name"
    const val KEY_SDK_VERSION_CODE = "sdk_version_code"
    const val KEY_LANDSCAPE = "landscape"
    const val KEY_DEBUG = "debug"
    const val KEY_FLOAT_ENABLED = "float_enabled"
    const val KEY_AUTO_LOGIN = "auto_login"
    const val KEY_PRIVACY_AGREED = "privacy_agreed"
    const val KEY_GAME_PACKAGE_NAME = "game_package_name"
    const val KEY_GAME_VERSION_NAME = "game_version_name"
    const val KEY_EXTRA_INFO = "extra_info"
    const val KEY_DEVICE_INFO = "device_info"
    const val KEY_REMOTE = "remote"
    const val KEY_CHANNEL = "channel"
    const val KEY_ACCESS_TOKEN = "access_token"
    const val KEY_SESSION_TOKEN = "session_token"
    const val KEY_NOTIFY_FINISHED = "notify_finished"
    const val KEY_REAL_NAME_REQUIRED = "real_name_required"
    const val KEY_LOGIN_REQUIRED = "login_required"
    const val KEY_REAL_NAME_ENABLED = "real_name_enabled"
    const val KEY_TRACE_ID = "trace_id"
    const val KEY_GAME_VERSION = "game_version"
    const val KEY_DEVICE_ID = "device_id"

    /**
     * The header of "server_connect": who the game is and how the SDK is set up. [remote] is true
     * on the path to the game-center app's service, false on the in-process fallback.
     */
    @JvmStatic
    fun createSDKHeaderBundle(
        context: Context,
        appId: String?,
        cpId: String?,
        sdkVersionName: String,
        sdkVersionCode: String,
        landscape: Boolean,
        debug: Boolean,
        floatEnabled: Boolean,
        autoLogin: Boolean,
        privacyAgreed: Boolean,
        gamePackageName: String?,
        gameVersionName: String?,
        extraInfo: String?,
        deviceInfo: String?,
        remote: Boolean,
        channel: String?
    ): Bundle = baseHeader(context).apply {
        // These keys follow baseHeader's three and never reuse them, so nothing it wrote is
        // overwritten; a null string is stored as a null entry, not skipped.
        putString(KEY_APP_ID, appId)
        putString(KEY_CP_ID, cpId)
        putString(KEY_SDK_VERSION_NAME, sdkVersionName)
        putString(KEY_SDK_VERSION_CODE, sdkVersionCode)
        putBoolean(KEY_LANDSCAPE, landscape)
        putBoolean(KEY_DEBUG, debug)
        putBoolean(KEY_FLOAT_ENABLED, floatEnabled)
        putBoolean(KEY_AUTO_LOGIN, autoLogin)
        putBoolean(KEY_PRIVACY_AGREED, privacyAgreed)
        putString(KEY_GAME_PACKAGE_NAME, gamePackageName)
        putString(KEY_GAME_VERSION_NAME, gameVersionName)
        putString(KEY_EXTRA_INFO, extraInfo)
        putString(KEY_DEVICE_INFO, deviceInfo)
        putBoolean(KEY_REMOTE, remote)
        putString(KEY_CHANNEL, channel)
    }

    /**
     * A `server_*` message from the SDK: [data] goes in the body, the SDK's current state in the
     * header.
     */
    @JvmStatic
    fun createSDKMessage(
        context: Context,
        action: String,
        data: Parcelable,
        accessToken: String?,
        sessionToken: String?,
        sdkVersionName: String,
        sdkVersionCode: String,
        privacyAgreed: Boolean,
        notifyFinished: Boolean,
        realNameRequired: Boolean,
        loginRequired: Boolean,
        realNameEnabled: Boolean,
        traceId: String?,
        gameVersion: String?,
        deviceId: String?,
        deviceInfo: String?,
        channel: String?
    ): SdkMessage {
        // Built fresh on each call, so the header holds the tokens and flags passed now; sdk
        // version, privacy, device info and channel share their keys with the connect header.
        val header = baseHeader(context).apply {
            putString(KEY_ACCESS_TOKEN, accessToken)
            putString(KEY_SESSION_TOKEN, sessionToken)
            putString(KEY_SDK_VERSION_NAME, sdkVersionName)
            putString(KEY_SDK_VERSION_CODE, sdkVersionCode)
            putBoolean(KEY_PRIVACY_AGREED, privacyAgreed)
            putBoolean(KEY_NOTIFY_FINISHED, notifyFinished)
            putBoolean(KEY_REAL_NAME_REQUIRED, realNameRequired)
            putBoolean(KEY_LOGIN_REQUIRED, loginRequired)
            putBoolean(KEY_REAL_NAME_ENABLED, realNameEnabled)
            putString(KEY_TRACE_ID, traceId)
            putString(KEY_GAME_VERSION, gameVersion)
            putString(KEY_DEVICE_ID, deviceId)
            putString(KEY_DEVICE_INFO, deviceInfo)
            putString(KEY_CHANNEL, channel)
        }
        return SdkMessage(action, header, createBody(data))
    }

    /**
     * A `client_*` message from the core to the SDK.
     */
    @JvmStatic
    fun createCoreMessage(context: Context, action: String, data: Parcelable): SdkMessage =
        SdkMessage(action, baseHeader(context), createBody(data))

    @JvmStatic
    fun createBody(data: Parcelable?): Bundle = Bundle().apply {
        // With null data the key is still set, to null, and getBody then returns null.
        putParcelable(KEY_BODY, data)
    }

    /**
     * The body's bean, or null when it is missing or of another type.
     */
    inline fun <reified T : Parcelable> getBody(message: SdkMessage): T? {
        // A Bundle that arrived over binder unparcels its contents on first access and needs a
        // loader that can find the bean classes; setting it before the read lets getParcelable
        // build the bean. The loader stays set for later reads of the same bundle.
        message.bundle.classLoader = MessageUtil::class.java.classLoader
        // getParcelable(String) is deprecated from API 33; as? turns a bean of another type into
        // null instead of throwing, and the reified T makes that type check possible at run time.
        @Suppress("DEPRECATION")
        return message.bundle.getParcelable<Parcelable>(KEY_BODY) as? T
    }

    /**
     * Process.myUid and myPid describe the process building the message, so the receiver sees the
     * sender's identity.
     */
    private fun baseHeader(context: Context): Bundle = Bundle().apply {
        putString(KEY_PACKAGE_NAME, context.packageName)
        putInt(KEY_UID, Process.myUid())
        putInt(KEY_PID, Process.myPid())
    }
}

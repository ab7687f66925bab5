/*
 * Routes SDK messages to the core. Every message is keyed by the package name, uid and pid in its
 * header. server_connect creates the Session for that key, and every later action needs it to
 * exist. An action is served by a fresh handler from createHandler, whose execute runs on the
 * calling thread while the request is listed on the session; the result or failure goes back
 * through the callback. readHeader runs on every message, so consent and SDK version stay current.
 */
package com.hihonor.gamecenter.fallback.core.aidl

import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.handler.BangcleInitStatusHandler
import com.hihonor.gamecenter.fallback.core.handler.BaseHandler
import com.hihonor.gamecenter.fallback.core.handler.CheckUpdateHandler
import com.hihonor.gamecenter.fallback.core.handler.DownloadResultHandler
import com.hihonor.gamecenter.fallback.core.handler.ExitDialogHandler
import com.hihonor.gamecenter.fallback.core.handler.GameOverDialogHandler
import com.hihonor.gamecenter.fallback.core.handler.GetHeartbeatHandler
import com.hihonor.gamecenter.fallback.core.handler.InitHandler
import com.hihonor.gamecenter.fallback.core.handler.PayNoticeHandler
import com.hihonor.gamecenter.fallback.core.handler.ReportDataHandler
import com.hihonor.gamecenter.fallback.core.handler.ReportGameInfoHandler
import com.hihonor.gamecenter.fallback.core.handler.RunInvisibleHandler
import com.hihonor.gamecenter.fallback.core.handler.SdkInitiateHandler
import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.session.SessionKey
import com.hihonor.gamecenter.fallback.core.session.SessionManager
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The core's binder. server_connect creates or finds the caller's Session, keeping the SDK's
 * messenger binder as the channel for client_* actions; every other server_* action goes to a
 * new handler of its kind, run on [executor], and its Response is the answer.
 */
class AidlCaller : CallerBinder() {

    /**
     * Exposes the shared pool. Each RequestWithSession carries this caller, so handling code can
     * reach the pool through the request.
     */
    val executor: ExecutorService
        get() = EXECUTOR

    override fun onCall(message: SdkMessage, callback: Callback) {
        SDKLog.d(TAG, "onCall ${message.action}")
        if (message.action == "server_connect") {
            connect(message, callback)
            return
        }
        // The lookup uses the full key. A message from the same package but another pid, or one
        // sent before server_connect, finds no session and fails as disconnected.
        val session = SessionManager.instance[keyOf(message)]
        if (session == null) {
            callback.onFailure(
                ApiException.generateApiException(
                    ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED, "no session for ${message.action}"
                )
            )
            return
        }
        val handler = createHandler(message.action)
        if (handler == null) {
            callback.onFailure(
                ApiException.generateApiException(
                    ApiException.SERVICE_ERROR_SERVICE_ARGUMENTS_INVALID, "unknown action ${message.action}"
                )
            )
            return
        }
        readHeader(session, message)
        val request = RequestWithSession(message, session, this)
        // The request is listed on the session only while execute runs; finally removes it even
        // when execute or onResponse throws.
        session.addRequest(request)
        try {
            callback.onResponse(handler.execute(request))
        } finally {
            session.removeRequest(request)
        }
    }

    private fun connect(message: SdkMessage, callback: Callback) {
        val key = keyOf(message)
        val manager = SessionManager.instance
        // Connecting again with the same key reuses the session. The client binder from the first
        // connect is kept, and only the header is read again.
        var session = manager[key]
        if (session == null) {
            // For server_connect, the body slot carries the SDK's binder, which becomes the client
            // channel.
            val client = CallerBinder.asInterface(message.bundle.getBinder(MessageUtil.KEY_BODY))
            if (client == null) {
                callback.onFailure(
                    ApiException.generateApiException(
                        ApiException.SERVICE_ERROR_SERVICE_ARGUMENTS_INVALID, "no client binder"
                    )
                )
                return
            }
            val header = message.header
            session = Session(
                header.getString(MessageUtil.KEY_PACKAGE_NAME) ?: "",
                header.getInt(MessageUtil.KEY_UID),
                header.getInt(MessageUtil.KEY_PID),
                client,
                header.getString(MessageUtil.KEY_CHANNEL) ?: ""
            )
            // Unlike the manager key, sessionKey holds only the package name.
            session.sessionKey = session.packageName
            // The package that holds DialogActivity, which the SDK starts for the dialog queue.
            session.shortId = App.getContext().packageName
            manager.put(key, session)
        }
        readHeader(session, message)
        SDKLog.i(TAG, "connected ${session.packageName}")
        callback.onSuccess(MessageStringBean("connected"))
    }

    /**
     * Keeps what the SDK sends in the header on the session.
     */
    private fun readHeader(session: Session, message: SdkMessage) {
        val header = message.header
        // Only an agreement is taken over, so a consent given in the core stays.
        if (header.getBoolean(MessageUtil.KEY_PRIVACY_AGREED)) {
            session.isConsented = true
        }
        // The version is replaced only when the header carries one.
        header.getString(MessageUtil.KEY_SDK_VERSION_NAME)?.let { session.sdkVersion = it }
    }

    private fun keyOf(message: SdkMessage): SessionKey {
        val header = message.header
        return SessionKey(
            header.getString(MessageUtil.KEY_PACKAGE_NAME) ?: "",
            header.getInt(MessageUtil.KEY_UID),
            header.getInt(MessageUtil.KEY_PID)
        )
    }

    /**
     * A new handler per call, so no handler instance is shared between calls; both pay notice
     * actions map to PayNoticeHandler.
     */
    private fun createHandler(action: String): BaseHandler? {
        return when (action) {
            "server_init" -> InitHandler()
            "server_report_data" -> ReportDataHandler()
            "server_download_manager" -> DownloadResultHandler()
            "server_show_game_over_dialog" -> GameOverDialogHandler()
            "server_heartbeat" -> GetHeartbeatHandler()
            "server_report_game_info" -> ReportGameInfoHandler()
            "server_show_game_exit_dialog" -> ExitDialogHandler()
            "server_run_background_invisible" -> RunInvisibleHandler()
            "server_sdk_initiate" -> SdkInitiateHandler()
            "server_notice_pay_finish", "server_notice_pay_pull_up" -> PayNoticeHandler()
            "server_check_update" -> CheckUpdateHandler()
            "server_report_bangcle_init_status" -> BangcleInitStatusHandler()
            else -> null
        }
    }

    companion object {
        private const val TAG = "AidlCaller"

        /**
         * Threads are made on demand and reused while idle. As daemons named core-handler, they do
         * not keep the process alive.
         */
        private val EXECUTOR: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "core-handler").apply { isDaemon = true }
        }
    }
}

/*
 * Holds the per-caller state of one client process, identified by package name, uid and pid: login
 * identifiers with their overrides, dialog queues, broadcast receivers and a set of helper objects
 * that all receive this session. Construction connects the service connection, builds the helpers,
 * registers a close-system-dialogs receiver, links a death recipient to the service binder and
 * attaches the session to the ApiManager. Pending requests live in a set. Adding a request re-arms
 * a 20-minute watchdog on the main looper, and removing the last one cancels it. Binder death, the
 * watchdog and the disconnect callback all end in cleanup(), which removes the session from
 * SessionManager and releases its receivers and binder link.
 */
package com.hihonor.gamecenter.fallback.core.session

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.ApiManager
import com.hihonor.gamecenter.fallback.core.account.HonorAccountReceiver
import com.hihonor.gamecenter.fallback.core.activity.WebViewRegistry
import com.hihonor.gamecenter.fallback.core.aidl.AidlCaller
import com.hihonor.gamecenter.fallback.core.bangcle.BangcleInitStatusReporter
import com.hihonor.gamecenter.fallback.core.bean.ToastShowBean
import com.hihonor.gamecenter.fallback.core.bean.exit.ExitDataBean
import com.hihonor.gamecenter.fallback.core.config.ConfigLoader
import com.hihonor.gamecenter.fallback.core.config.ConfigManager
import com.hihonor.gamecenter.fallback.core.dialog.DialogTaskQueue
import com.hihonor.gamecenter.fallback.core.exit.ExitManager
import com.hihonor.gamecenter.fallback.core.init.Initializer
import com.hihonor.gamecenter.fallback.core.init.intercept.Interceptor
import com.hihonor.gamecenter.fallback.core.init.step.NetworkIntercept
import com.hihonor.gamecenter.fallback.core.manager.AppManager
import com.hihonor.gamecenter.fallback.core.net.repository.NetRepository
import com.hihonor.gamecenter.fallback.core.privacy.PrivacyListener
import com.hihonor.gamecenter.fallback.core.privacy.PrivacyManager
import com.hihonor.gamecenter.fallback.core.report.ReportHelper
import com.hihonor.gamecenter.fallback.core.service.FallbackServiceConnection
import com.hihonor.gamecenter.fallback.core.service.ServiceCallback
import com.hihonor.gamecenter.fallback.core.update.SelfUpdateManager
import com.hihonor.gamecenter.fallback.core.update.UpdateChecker
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.Request
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Only packageName, callingUid and callingPid take part in equals and hashCode. clientCaller is
 * used only to build the service connection, and channel is read only by isPrimaryChannel.
 */
class Session(
    val packageName: String,
    val callingUid: Int,
    val callingPid: Int,
    clientCaller: CallerBinder,
    private val channel: String
) {

    companion object {
        private const val TAG = "Session"
    }

    /**
     * Outstanding requests. While this set is non-empty, scheduleUnbind posts nothing. Adding an
     * element equal to one already present leaves the size unchanged.
     */
    private val requests: HashSet<Request> = HashSet()

    /**
     * Only onDisconnected reacts, by running cleanup. The connect and disconnect failure callbacks
     * do nothing here.
     */
    private val serviceConnection = FallbackServiceConnection(object : ServiceCallback {
        override fun onConnected() {
        }

        override fun onConnectFailed(apiException: ApiException) {
        }

        override fun onDisconnected() {
            cleanup()
        }

        override fun onDisconnectFailed(apiException: ApiException) {
        }
    }, clientCaller)

    /**
     * Shares serviceConnection with this session. attach(this) is called at the end of the second
     * init block, after all helper properties exist.
     */
    val core = ApiManager(serviceConnection)

    /**
     * Current dialog queue. resetDialog replaces it after it has been stopped, and only this class
     * can swap it.
     */
    var dialog = DialogTaskQueue(this)
        private set

    /**
     * Additional queues. Because this is a copy-on-write list, the loop in releaseDialogs walks a
     * snapshot, so adds made during the loop do not break it.
     */
    val dialogs: CopyOnWriteArrayList<DialogTaskQueue?> = CopyOnWriteArrayList<DialogTaskQueue?>()

    var exitData = ExitDataBean()

    var language = ""

    var region = ""

    var interceptors: MutableList<Interceptor> = ArrayList()

    var firstLaunch = true

    var clientVersion = ""

    private var signature = ""

    var packageVersion = ""

    var reportTag = ""

    var deviceId = ""

    var deviceModel = ""

    var sdkVersion = ""

    var loginType = 1

    /**
     * 10 * 60 = 600 seconds.
     */
    var timeoutSeconds = 10 * 60

    var clientKey = ""

    var sessionKey = ""

    var accountId = ""

    private var loginToken = ""

    private var openId = ""

    private var fallbackId = ""

    /**
     * Starts true. resetChannelInfo sets it false, which makes getLoginToken return "" until
     * setLoggedIn(true) is called.
     */
    private var loggedIn = true

    /**
     * The three override fields win over their base values whenever they are non-empty; see the
     * getters.
     */
    private var loginTokenOverride = ""

    private var openIdOverride = ""

    private var fallbackIdOverride = ""

    var iconUrl = ""

    var shortName = ""

    var shortId = ""

    var displayName = ""

    var banner = ""

    private var statusCode = "0"

    var extras = HashMap<String, String>()

    /**
     * Both the watchdog task and the unbind task are posted here, so they run on the main thread.
     * Cancelling them relies on passing the same Runnable instances to removeCallbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile so a write on one thread is visible to readers on another. isUnbound reads it as
     * true only when it equals 1.
     */
    @Volatile
    var bindState = 1

    val aidlCaller = AidlCaller()

    val exitManager = ExitManager()

    var title = ""

    var subtitle = ""

    lateinit var listener: PrivacyListener

    private var ready = false

    var retryCount = 0

    var silent = false

    var waiting = false

    var autoRetry = false

    var prepared = false

    var channelReady = false

    var loading = false

    var refreshing = false

    var startTime: Long = 0L

    var toastBean: ToastShowBean? = null

    /**
     * Set only by destroy, and never reset to false.
     */
    var isDestroyed = false
        private set

    var paused = false

    private var lastActive: Long = 0L

    var timeout: Long = 0L

    private var exitFlag = false

    var isGameUpdateCanceled = false

    var errorCount = 0

    var hidden = false

    var tryCount = 0

    var isConsented = false

    var isAccountRemoved = false

    var isUserClickInit = false

    var autoLogin = false

    var status = 0

    var pageScanned = false

    private var pendingTag: String? = null

    private var accountReceiver: HonorAccountReceiver? = null

    private var closeDialogReceiver: SessionReceiver? = null

    private var netStateReceiver: NetworkIntercept.NetworkReceiver? = null

    private var deathRecipient: IBinder.DeathRecipient? = null

    /**
     * Property initializers and init blocks run in textual order, so connect() runs before any
     * helper below is constructed and before the death recipient is linked.
     */
    init {
        serviceConnection.connect()
    }

    /**
     * Each helper receives this while the session is still being built. Properties declared
     * further down, such as mUnbindTask and mWatchdogTimeoutTask, are not yet assigned at that
     * point.
     */
    var configLoader = ConfigLoader(this)
        private set

    var configManager = ConfigManager(this)
        private set

    var initializer = Initializer(this)
        private set

    var privacyManager = PrivacyManager(this)
        private set

    var appManager = AppManager(this)
        private set

    var netRepository = NetRepository(this)
        private set

    var updateChecker = UpdateChecker(this)
        private set

    var updateManager = SelfUpdateManager(this)
        private set

    var reporter = ReportHelper(this)
        private set

    var bangcleHelper = BangcleInitStatusReporter(this)
        private set

    /**
     * getService() may return null. In that case the safe calls skip linkToDeath and no link
     * exists. A throw from linkToDeath, for example when the binder is already dead, is only
     * logged.
     */
    init {
        registerCloseDialogReceiver()
        // 服务端进程死亡时释放当前会话
        val recipient = IBinder.DeathRecipient {
            SDKLog.e(TAG, "$packageName is dead")
            // Runs when the binder dies, on a binder thread. It stops and replaces the dialog
            // queues, then runs cleanup.
            releaseDialogsAndReset()
        }
        // Kept in a field so cleanup can unlink the same recipient object.
        deathRecipient = recipient
        runCatching {
            serviceConnection.getService()?.asBinder()?.linkToDeath(recipient, 0)
        }.exceptionOrNull()?.let {
            SDKLog.i(TAG, it.toString())
        }
        SDKLog.d(TAG, "isUserClickInit = $isUserClickInit")
        core.attach(this)
    }

    /**
     * Held as a single instance so scheduleUnbind can cancel an earlier post before posting again.
     */
    private val mUnbindTask = Runnable {
        SDKLog.d(TAG, "try unbind")
        serviceConnection.unbind()
    }

    /**
     * Fires only if no addRequest re-arms it and no removeRequest of the last request cancels it
     * within 20 minutes.
     */
    private val mWatchdogTimeoutTask = Runnable { unbindAndRelease() }

    /**
     * Order: stop the current queue, stop and clear the extra queues, install a fresh queue, then
     * tear down receivers and the binder link.
     */
    private fun releaseDialogsAndReset() {
        dialog.stop()
        releaseDialogs()
        resetDialog()
        cleanup()
    }

    /**
     * On API 33 and later the receiver is registered as not exported.
     */
    private fun registerCloseDialogReceiver() {
        this.closeDialogReceiver = SessionReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only this app's broadcasts reach the receiver. The flag argument exists only from
            // API 33.
            App.getContext().registerReceiver(closeDialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            App.getContext().registerReceiver(closeDialogReceiver, intentFilter)
        }
    }

    private fun removeWatchdog() {
        SDKLog.i(TAG, "remove watch dog")
        this.mainHandler.removeCallbacks(this.mWatchdogTimeoutTask)
    }

    /**
     * Not called during construction. cleanup and unregisterAccountReceiver undo it. On API 33 and
     * later it is registered as exported.
     */
    fun registerAccountReceiver() {
        // 注册HonorAccountReceiver
        this.accountReceiver = HonorAccountReceiver(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.hihonor.id.ACTION_REMOVE_ACCOUNT")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 添加context.RECEIVER_EXPORTED后，广播接收器可以接收其他App的广播
            App.getContext().registerReceiver(accountReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            App.getContext().registerReceiver(accountReceiver, intentFilter)
        }
    }

    /**
     * Stops every non-null queue in dialogs, then empties the list. The current dialog queue is
     * left untouched.
     */
    fun releaseDialogs() {
        for (dialog in dialogs) {
            dialog?.stop()
        }
        dialogs.clear()
    }

    // 有覆盖值时优先返回覆盖值
    fun getLoginToken(): String {
        // Returns "" when not logged in. Otherwise a non-empty override wins over loginToken.
        return if (!loggedIn) "" else if (TextUtils.isEmpty(loginTokenOverride)) loginToken else loginTokenOverride
    }

    /**
     * Only marks the session and destroys the reporter. It does not unregister receivers or run
     * cleanup.
     */
    fun destroy() {
        isDestroyed = true
        this.reporter.destroy()
    }

    /**
     * Uses the same three fields as equals, so equal sessions hash alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(packageName, callingUid, callingPid)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Session) {
            return false
        }
        return callingUid == other.callingUid &&
                callingPid == other.callingPid &&
                packageName == other.packageName
    }

    /**
     * Unlike getLoginToken, this ignores loggedIn. With fallbackId "a" and an empty override it
     * returns "a"; with override "b" it returns "b".
     */
    fun getEffectiveFallbackId(): String {
        return if (TextUtils.isEmpty(fallbackIdOverride)) fallbackId else fallbackIdOverride
    }

    /**
     * After resetChannelInfo both openId and its override are "", so this returns "".
     */
    fun getEffectiveOpenId(): String {
        return if (TextUtils.isEmpty(openIdOverride)) openId else openIdOverride
    }

    /**
     * Includes the current request set in the output.
     */
    override fun toString(): String {
        return "Session{packageName='$packageName', callingUid=$callingUid, callingPid=$callingPid, requests=$requests}"
    }

    /**
     * A failed unregister, for example one that was never registered, is only logged. Nulling the
     * field makes later calls do nothing.
     */
    private fun unregisterCloseDialogReceiver() {
        if (closeDialogReceiver != null) {
            try {
                App.getContext().unregisterReceiver(closeDialogReceiver)
            } catch (e: Exception) {
                SDKLog.d(TAG, "unregisterCloseSystemWindowReceiver: $e")
            }
            closeDialogReceiver = null
        }
    }

    /**
     * Same pattern as the close-dialog receiver: it is unregistered once, and later calls are
     * skipped while the field is null.
     */
    fun unregisterAccountReceiver() {
        if (accountReceiver != null) {
            try {
                App.getContext().unregisterReceiver(accountReceiver)
            } catch (e: Exception) {
                SDKLog.d(TAG, "unregisterHonorAccountReceiver: $e")
            }
            accountReceiver = null
        }
    }

    /**
     * Same guard-and-null pattern for the receiver stored by registerNetStateReceiver.
     */
    fun unregisterNetStateReceiver() {
        if (netStateReceiver != null) {
            try {
                App.getContext().unregisterReceiver(netStateReceiver)
            } catch (e: Exception) {
                SDKLog.d(TAG, "unregisterNetStateChangeReceiver: $e")
            }
            netStateReceiver = null
        }
    }

    /**
     * If this runs again, the receivers are already null and skipped, and the null recipient only
     * produces a log line.
     */
    private fun cleanup() {
        // Removes this session from SessionManager first, so the manager no longer holds it during
        // the rest of teardown.
        SessionManager.instance.remove(this)

        //反注册一些接收器
        unregisterNetStateReceiver()
        unregisterAccountReceiver()
        unregisterCloseDialogReceiver()

        // Calls cancel on the reporter before the binder link is dropped.
        reporter.cancel()

        //取消binder监听
        runCatching {
            val recipient = deathRecipient
            if (recipient != null) {
                // If the service is already gone, the safe calls skip the unlink. Exceptions are
                // logged and do not stop the remaining steps.
                serviceConnection.getService()?.asBinder()
                    ?.unlinkToDeath(recipient, 0)
            } else {
                SDKLog.i(TAG, "recipient has been unlinked")
            }
        }.exceptionOrNull()?.let {
            SDKLog.i(TAG, it.toString())
        }

        // Nulled so any later cleanup takes the logging branch.
        deathRecipient = null

        // Cancels any pending watchdog so it cannot run teardown a second time.
        removeWatchdog()
        WebViewRegistry.scheduleUnregister(this)
    }

    /**
     * Watchdog path: disconnect from the client side first, then release dialogs and run cleanup.
     */
    private fun unbindAndRelease() {
        serviceConnection.disconnectByClient()
        releaseDialogsAndReset()
    }

    /**
     * Removing the previous post first means repeated calls within 500 ms collapse into a single
     * unbind, 500 ms after the last call. Nothing is posted while requests remain.
     */
    fun scheduleUnbind() {
        if (hasNoRequests()) {
            mainHandler.removeCallbacks(mUnbindTask)
            mainHandler.postDelayed(mUnbindTask, 500L)
        }
    }

    // 没有未完成的请求时返回 true
    private fun hasNoRequests(): Boolean {
        // Logs the count only when requests are still pending.
        return if (requests.size > 0) {
            SDKLog.d(TAG, "request size: ${requests.size}")
            false
        } else {
            true
        }
    }

    /**
     * Cancels the watchdog when the set empties, but does not schedule an unbind itself.
     */
    fun removeRequest(request: Request) {
        requests.remove(request)
        if (requests.size == 0) {
            removeWatchdog()
        }
    }

    /**
     * Also sets loggedIn to false, so getLoginToken returns "" until setLoggedIn(true) is called.
     */
    fun resetChannelInfo() {
        // Clears the login identifiers and overrides and sets loggedIn to false. fallbackId and
        // its override are left as they are.
        channelReady = false
        openId = ""
        loginToken = ""
        openIdOverride = ""
        loginTokenOverride = ""
        loggedIn = false
    }

    /**
     * Every add restarts the full 20-minute timer, even when the set already holds requests.
     */
    fun addRequest(request: Request) {
        requests.add(request)
        resetWatchdog()
    }

    private fun resetWatchdog() {
        SDKLog.d(TAG, "update watch dog")
        // Removing before posting keeps at most one pending watchdog.
        mainHandler.removeCallbacks(mWatchdogTimeoutTask)
        //二十分钟未响应则清空链接
        mainHandler.postDelayed(mWatchdogTimeoutTask, 1200000L)
    }

    /**
     * For finish-all after init, it reports SDK_FINISH_ALL_ACTIVITY through the initializer. For
     * finish-all before init, it resets dialogs as on binder death but skips cleanup. Otherwise it
     * calls hangup on the current queue, keeps that object, and clears the extra queues.
     */
    fun onFinish(isFinishAll: Boolean, type: Int) {

        SDKLog.i(TAG, "$packageName isFinishAll -> $isFinishAll,type -> $type")
        if (isFinishAll) {
            if (initializer.initFlag().get()) {
                val code = ErrorCode.SDK_FINISH_ALL_ACTIVITY
                initializer.notifyFailure(
                    code.code,
                    code.message
                )
            } else {
                SDKLog.i(TAG, "not init,finish")
                dialog.stop()
                releaseDialogs()
                resetDialog()
            }

        } else {
            dialog.hangup()
            releaseDialogs()
        }
    }

    /**
     * Stores the receiver so unregisterNetStateReceiver can remove it. On API 33 and later it is
     * registered as not exported.
     */
    fun registerNetStateReceiver(receiver: NetworkIntercept.NetworkReceiver?) {
        this.netStateReceiver = receiver

        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            App.getContext().registerReceiver(receiver, intentFilter)
        }
    }

    /**
     * Installs a new, empty queue. The old queue is not stopped here, so callers stop it first.
     */
    fun resetDialog() {
        this.dialog = DialogTaskQueue(this)
    }

    /**
     * True only when channel is exactly "1".
     */
    fun isPrimaryChannel(): Boolean {
        return channel == "1"
    }

    fun setSignature(signature: String) {
        this.signature = signature
    }

    fun setLastActive(lastActive: Long) {
        this.lastActive = lastActive
    }

    fun setExitFlag(exitFlag: Boolean) {
        this.exitFlag = exitFlag
    }

    fun setLoginToken(loginToken: String) {
        this.loginToken = loginToken
    }

    fun setOpenId(openId: String) {
        this.openId = openId
    }

    fun setFallbackId(fallbackId: String) {
        this.fallbackId = fallbackId
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun setLoginTokenOverride(loginTokenOverride: String) {
        this.loginTokenOverride = loginTokenOverride
    }

    fun setOpenIdOverride(openIdOverride: String) {
        this.openIdOverride = openIdOverride
    }

    fun setFallbackIdOverride(fallbackIdOverride: String) {
        this.fallbackIdOverride = fallbackIdOverride
    }

    fun setStatusCode(statusCode: String) {
        this.statusCode = statusCode
    }

    fun setPendingTag(pendingTag: String?) {
        this.pendingTag = pendingTag
    }

    fun isReady(): Boolean = ready

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    /**
     * Set once the account-service check of this session has run.
     */
    var isBound = false

    /**
     * True (bindState 1) until the first heartbeat resets the reporter.
     */
    var isUnbound: Boolean
        get() = bindState == 1
        set(value) {
            // true stores 1 and false stores 0. Any other bindState value, set directly, also
            // reads as false.
            bindState = if (value) 1 else 0
        }

}

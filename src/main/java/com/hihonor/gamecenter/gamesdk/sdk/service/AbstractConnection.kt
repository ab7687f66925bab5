/*
 * Keeps one connection's state machine and two request lists under a single lock. execute either
 * sends at once when connected, or queues the request and, from disconnected, launches connect
 * with a 10 s timeout posted on the main looper. The subclass moves the state on in onConnected,
 * then calls notifyConnected to flush the queue in order or notifyFailure to fail every queued and
 * in-flight request. sendRequest tracks each sent request in inFlight until its callback arrives,
 * so a lost link can still fail it. The listener hears onConnected on each success and
 * onConnectionFailed at most once per launched connect.
 */
package com.hihonor.gamecenter.gamesdk.sdk.service

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import com.hihonor.gamecenter.gamesdk.common.framework.ApiRequest
import com.hihonor.gamecenter.gamesdk.common.framework.ConnectionListener
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * The SDK's link to a core. [execute] queues requests until the link is up both ways, starting
 * the connect when none runs; the subclass does the handshake in [onConnected] and reports with
 * [notifyConnected] / [notifyFailure]. A connect not finished in time ends in [onTimeout].
 */
abstract class AbstractConnection(private val connectionListener: ConnectionListener) {

    /**
     * disconnected -> connecting (launched) -> waiting two-way (handshake sent) -> connected.
     */
    class State {
        /**
         * Volatile so that the timeout task and binder callbacks on other threads see the latest
         * value even when they read it without the lock.
         */
        @Volatile
        private var value = DISCONNECTED

        /**
         * True only while connecting, the window in which the handshake may start;
         * ClientConnection uses it to drop repeated onConnected calls.
         */
        fun canLaunchConnect(): Boolean = value == CONNECTING

        fun isDisconnected(): Boolean = value == DISCONNECTED

        fun isConnected(): Boolean = value == CONNECTED

        fun isWaitingTwoWay(): Boolean = value == WAITING_TWO_WAY

        fun setConnecting() {
            value = CONNECTING
        }

        fun setWaitingTwoWay() {
            value = WAITING_TWO_WAY
        }

        fun setConnected() {
            value = CONNECTED
        }

        fun setDisconnected() {
            value = DISCONNECTED
        }

        override fun toString(): String = "State($value)"

        private companion object {
            const val DISCONNECTED = 0
            const val CONNECTING = 1
            const val WAITING_TWO_WAY = 2
            const val CONNECTED = 3
        }
    }

    /**
     * Changed together with pending, inFlight and live under the lock; subclasses also set it
     * directly.
     */
    private val state = State()

    /**
     * Guards every change to state, pending, inFlight and live; request callbacks and sends run
     * outside it.
     */
    private val lock = Any()

    /**
     * Requests waiting for the link.
     */
    private val pending = ArrayList<ApiRequest<*>>()

    /**
     * Requests sent and not yet answered; a lost link fails them.
     */
    private val inFlight = LinkedHashSet<ApiRequest<*>>()

    /**
     * True from a connect's launch until its failure is reported, so the listener hears of each
     * failed or lost link once.
     */
    private var live = false

    /**
     * Set by the subclass once bound and cleared on teardown; sendRequest reads it once into a
     * local.
     */
    @Volatile
    private var stub: CallerBinder? = null

    /**
     * Timeout checks run on the main thread, whatever thread called execute.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val timeoutTask = Runnable {
        // A timeout that fires after the link came up is ignored; notifyConnected and
        // notifyFailure also remove the task.
        if (!state.isConnected()) {
            SDKLog.i(tag(), "connect timeout")
            onTimeout()
        }
    }

    abstract fun tag(): String

    fun state(): State = state

    fun service(): CallerBinder? = stub

    protected fun bindStub(stub: CallerBinder?) {
        this.stub = stub
    }

    /**
     * Sends [request] once the link is up; starts the connect when it is down.
     */
    fun execute(request: ApiRequest<*>) {
        // Decisions are made under the lock and acted on after it, so sendRequest and connect
        // never run while the lock is held.
        var sendNow = false
        var launch = false
        synchronized(lock) {
            when {
                // While connecting or waiting two-way, a request only joins pending; the running
                // connect will either send it or fail it.
                state.isConnected() -> sendNow = true
                else -> {
                    pending.add(request)
                    // Only the first request seen while disconnected launches a connect; for
                    // example, three execute calls before the link is up queue all three and call
                    // connect once.
                    if (state.isDisconnected()) {
                        state.setConnecting()
                        // Arms the single failure report for this launch.
                        live = true
                        launch = true
                    }
                }
            }
        }
        if (sendNow) {
            sendRequest(request)
        } else if (launch) {
            SDKLog.i(tag(), "connect for ${request.message.action}")
            // Removed first so that only one timeout is ever pending.
            mainHandler.removeCallbacks(timeoutTask)
            mainHandler.postDelayed(timeoutTask, CONNECT_TIMEOUT_MILLIS)
            // Called outside the lock; the base version calls onConnected at once on the same
            // thread.
            connect()
        }
    }

    /**
     * Starts the connect. An in-process core is there at once; a bound service overrides this.
     */
    protected open fun connect() {
        onConnected()
    }

    /**
     * Ends the link on the SDK's own wish (or the core's client_disconnect).
     */
    open fun disconnect() {
        SDKLog.i(tag(), "disconnect")
        // This method neither changes the state nor fails requests itself; both are left to the
        // subclass in onDisconnected.
        mainHandler.removeCallbacks(timeoutTask)
        onDisconnected()
    }

    /**
     * Sends [request] over the bound stub now, whatever the state; without a stub it fails with
     * SERVICE_DISCONNECTED.
     */
    fun sendRequest(request: ApiRequest<*>) {
        // Read once so the null check and the call use the same stub.
        val service = stub
        if (service == null) {
            SDKLog.i(tag(), "${request.message.action} not sent: no service")
            // Fails at once and is never added to inFlight.
            request.onFailure(
                ApiException.generateApiException(ApiException.SERVICE_ERROR_SERVICE_DISCONNECTED)
            )
            return
        }
        // Added before the call, so a link lost during the call fails the request through
        // notifyFailure.
        synchronized(lock) { inFlight.add(request) }
        service.call(request.message, object : CallerBinder.Callback {
            override fun onSuccess(data: Parcelable?) {
                // Removed before the request hears its result, so a later notifyFailure does not
                // fail it a second time.
                done(request)
                request.onSuccess(data)
            }

            override fun onFailure(exception: ApiException) {
                done(request)
                request.onFailure(exception)
            }

            override fun onCanceled() {
                done(request)
                request.onCanceled()
            }
        })
    }

    private fun done(request: ApiRequest<*>) {
        synchronized(lock) { inFlight.remove(request) }
    }

    /**
     * The link is up both ways: waiting requests go out in their order.
     */
    protected fun notifyConnected() {
        // Stops the timeout first, so a handshake that has just finished is not also timed out.
        mainHandler.removeCallbacks(timeoutTask)
        val queued: List<ApiRequest<*>>
        synchronized(lock) {
            // The state and the queue change together under the lock: an execute arriving now
            // either lands in the copied queue or sees connected and sends itself.
            state.setConnected()
            queued = ArrayList(pending)
            pending.clear()
        }
        SDKLog.i(tag(), "connected, send ${queued.size} waiting")
        // Sent in queue order, outside the lock.
        queued.forEach { sendRequest(it) }
        // The listener is told only after the queued requests have gone out.
        connectionListener.onConnected()
    }

    /**
     * The link could not be made or is lost: waiting and unanswered requests fail with [e].
     */
    protected fun notifyFailure(e: ApiException) {
        mainHandler.removeCallbacks(timeoutTask)
        val failed: List<ApiRequest<*>>
        val report: Boolean
        synchronized(lock) {
            state.setDisconnected()
            // Queued requests come first, then in-flight ones in the order they were sent, because
            // LinkedHashSet keeps insertion order.
            failed = ArrayList<ApiRequest<*>>(pending).apply { addAll(inFlight) }
            pending.clear()
            inFlight.clear()
            // live is read and cleared together, so a second failure for the same launch, such as
            // a timeout followed by death, fails any new requests but does not tell the listener
            // again.
            report = live
            live = false
        }
        // Every request fails with the same exception, outside the lock.
        failed.forEach { it.onFailure(e) }
        if (report) {
            connectionListener.onConnectionFailed(e)
        }
    }

    /**
     * Subclass hooks, all empty here: onConnected starts the handshake, onDisconnected tears the
     * link down, and onTimeout reacts to the connect limit.
     */
    protected open fun onConnected() {}

    protected open fun onDisconnected() {}

    protected open fun onTimeout() {}

    companion object {
        /**
         * 10 000 ms, counted from the launching execute until notifyConnected.
         */
        const val CONNECT_TIMEOUT_MILLIS = 10_000L
    }
}

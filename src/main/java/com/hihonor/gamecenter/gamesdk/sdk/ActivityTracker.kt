package com.hihonor.gamecenter.gamesdk.sdk

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList

object ActivityTracker : ActivityLifecycleCallbacks {

    interface StatusListener {

        /**
         * called when the game comes back to the foreground after it was stopped.
         */
        fun onGameStarted()

        /**
         * called when no activity is visible any more ([destroyed] is false)
         * or when the last activity is destroyed ([destroyed] is true).
         */
        fun onGameStateChanged(activity: Activity, destroyed: Boolean)
    }

    private val listeners = ArrayList<StatusListener>()

    @Synchronized
    fun register(application: Application, statusListener: StatusListener) {
        listeners.add(statusListener)
        // called once per registered listener; removed first, so the tracker is in the
        // application's lifecycle callbacks once.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    val activities = CopyOnWriteArrayList<Activity>()

    fun getTopActivity(): Activity? {
        // copy before reversing so the shared list keeps creation order; the newest activity that
        // is not finishing or destroyed is the top.
        val reversedActivities = ArrayList(activities).apply { reverse() }
        return reversedActivities.firstOrNull {
            !it.isFinishing && !it.isDestroyed
        }
    }

    /**
     * count of activities that are created but not destroyed
     * */
    private var createdCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        SDKLog.d(TAG, "created $activity,size:${activities.size}")
        createdCount++
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        createdCount--

        SDKLog.d(TAG, "destroyed $activity,size:${activities.size}")
        // activities created before register are never counted, so the count can fall below zero;
        // <= still reports the game destroyed then.
        if (createdCount <= 0) {
            SDKLog.d(TAG, "game destroyed")
            listeners.forEach {
                it.onGameStateChanged(activity, true)
            }
        }
    }

    //<editor-fold desc="lives cycle">

    /**
     * count of activities that started but not stopped.
     * so it can tell us when there are not visible activities
     * */
    private var startedCount = 0

    /** Whether an activity of the game is visible now. */
    fun isVisible(): Boolean = startedCount > 0

    override fun onActivityStarted(activity: Activity) {
        SDKLog.d(TAG, "started $activity,size:${activities.size}")
        startedCount++
        //game restart
        if (startedCount == 1 && gameStopped) {
            notifyGameStart()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        SDKLog.d(TAG, "stopped $activity,size:${activities.size}")
        startedCount--
        if (startedCount == 0) {
            SDKLog.d(TAG, "game stop")
            notifyGameStop(activity)
        }
    }

    private var gameStopped = true

    private fun notifyGameStart() {
        // a start is reported only while at least one activity is visible.
        if (startedCount > 0) {
            gameStopped = false
            listeners.forEach {
                it.onGameStarted()
            }
        }
    }

    private fun notifyGameStop(activity: Activity) {
        gameStopped = true
        listeners.forEach {
            it.onGameStateChanged(activity, false)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        SDKLog.d(TAG, "resumed $activity,size:${activities.size}")
    }

    override fun onActivityPaused(activity: Activity) {
        SDKLog.d(TAG, "paused $activity,size:${activities.size}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    //</editor-fold>

    private var cachedActivities = LinkedList<Activity>()

    private fun refreshCachedActivities() {
        // the live list is copied at exit, so the activities finished below are the ones open at
        // this moment.
        cachedActivities = LinkedList(activities)
        finishCachedActivities()
    }

    private fun finishCachedActivities() {
        cachedActivities.forEach {
            // activities that are already destroyed are skipped; finish is called only on the
            // rest.
            if (it.isDestroyed) {
                SDKLog.i(TAG, "activity destroyed $it")
                return@forEach
            }
            SDKLog.i(TAG, "finish $it")
            it.finish()
        }
    }

    private fun killApp() {
        SDKLog.i(TAG, "killing")
        Process.killProcess(Process.myPid())
    }

    fun exitGame() {
        refreshCachedActivities()

        // the process is killed 300 ms later on the main thread, after the finish calls above were
        // made.
        Handler(Looper.getMainLooper()).postDelayed(::killApp, 300)
    }

    private const val TAG = "ActivityTracker"
}

/*
 * Wraps Android's CountDownTimer in a builder-style controller. The setters store the duration,
 * tick interval and listeners, and start builds a TickingCountDownTimer from them the first time
 * it runs. Because a timer is built only when none exists, values set after the first start take
 * effect only after recreateTimer is called. cancel stops the current timer but keeps it, so a
 * later start runs that same timer again from its full duration.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

import android.os.CountDownTimer

class CountDownController {
    private var timer: TickingCountDownTimer? = null
    private var countDownInterval: Long = 1000L
    private var millisInFuture: Long = 0L

    private var tickListener: OnTickListener? = null
    private var finishListener: OnFinishListener? = null

    /**
     * Forwards the framework's tick and finish callbacks to optional listeners; a null listener
     * simply drops that event.
     */
    class TickingCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        private var tickListener: OnTickListener? = null
        private var finishListener: OnFinishListener? = null

        override fun onFinish() {
            finishListener?.onFinish()
        }

        override fun onTick(millisUntilFinished: Long) {
            tickListener?.onTick(millisUntilFinished)
        }

        fun setOnTickListener(tickListener: OnTickListener?) {
            this.tickListener = tickListener
        }

        fun setOnFinishListener(finishListener: OnFinishListener?) {
            this.finishListener = finishListener
        }
    }

    /**
     * Builds the timer only when none exists yet and otherwise reuses the existing one with its
     * old settings.
     */
    fun start(): CountDownController {
        if (timer == null) {
            recreateTimer()
        }
        timer?.start()
        return this
    }

    /**
     * Any old timer is cancelled and discarded first, so only one timer from this controller
     * counts down, and the current listeners are copied onto the new one. Example: an interval of
     * 0 becomes 1000 ms, and an interval of -200 becomes 800 ms.
     */
    fun recreateTimer() {
        timer?.cancel()
        timer = null
        // A non-positive interval is shifted up by one second
        if (countDownInterval <= 0) {
            countDownInterval += 1000L
        }
        timer = TickingCountDownTimer(millisInFuture, countDownInterval)

        timer?.setOnTickListener(tickListener)
        timer?.setOnFinishListener(finishListener)
    }

    fun cancel() {
        timer?.cancel()
    }

    fun setCountDownInterval(countDownInterval: Long): CountDownController {
        this.countDownInterval = countDownInterval
        return this
    }

    fun setMillisInFuture(millisInFuture: Long): CountDownController {
        this.millisInFuture = millisInFuture
        return this
    }

    fun setOnTickListener(tickListener: OnTickListener?): CountDownController {
        this.tickListener = tickListener
        return this
    }

    fun setOnFinishListener(finishListener: OnFinishListener?): CountDownController {
        this.finishListener = finishListener
        return this
    }

    interface OnTickListener {
        fun onTick(millisUntilFinished: Long)
    }

    interface OnFinishListener {
        fun onFinish()
    }

    companion object {

    }

}

/*
 * Holds a process-wide Context; reading it before setAppContext throws.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import android.content.Context

object AppContextProvider {

    lateinit var sAppContext: Context

    fun setAppContext(context: Context) {
        sAppContext = context
    }
}

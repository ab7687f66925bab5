/*
 * check answers onNotRequired for a real-named account and onRequired otherwise, including when
 * the query fails.
 */
package com.hihonor.gamecenter.fallback.core.realname

interface RealNameListener {
    fun onRequired()

    fun onNotRequired()
}

/*
 * NetRepository.reportGameInfo maps a zero errorCode to onSuccess and anything else to onFailure
 * with its code.
 */
package com.hihonor.gamecenter.fallback.core.report

interface ReportCallback {
    fun onSuccess()

    fun onFailure(resultCode: Int, resultMessage: String)
}

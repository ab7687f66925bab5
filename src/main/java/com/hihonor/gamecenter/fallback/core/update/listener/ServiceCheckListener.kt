/*
 * Callback for the account-service check: onQueryResult says whether the service is installed, and
 * apkResp may be null, so readers must check it before using the download info.
 */
package com.hihonor.gamecenter.fallback.core.update.listener

import com.hihonor.gamecenter.fallback.core.bean.ApkDownloadInfoBean

/**
 * Outcome of the account-service (Honor ID) check: [onQueryResult] when the check is done,
 * [onServiceError] on failure, [onServiceAvailable] when an install of the service has started.
 */
interface ServiceCheckListener {
    fun onServiceAvailable()

    fun onServiceError(code: Int, message: String)

    fun onQueryResult(installed: Boolean, apkResp: ApkDownloadInfoBean?)
}

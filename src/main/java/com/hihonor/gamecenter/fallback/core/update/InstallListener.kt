/*
 * UpdateChecker treats onInstalled as success and both other outcomes alike, as a not-installed
 * error.
 */
package com.hihonor.gamecenter.fallback.core.update

/**
 * Outcome of an install run by InstallHonorIdActivity.
 */
interface InstallListener {
    fun onInstalled()

    fun onNotInstalled()

    fun onInstallFailed()
}

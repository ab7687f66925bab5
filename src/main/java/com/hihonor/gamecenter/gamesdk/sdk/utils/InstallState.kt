package com.hihonor.gamecenter.gamesdk.sdk.utils

object InstallState {
    var url: String = ""
    var apkPath: String = ""
    var packageName: String = ""
    var taskId: String = ""
    var downloadPath: String = ""
    var status: Int = -1
    var signature: String = ""
    var retryCount: Int = 0

    fun reset() {
        url = ""
        apkPath = ""
        packageName = ""
        taskId = ""
        retryCount = 0
        downloadPath = ""
        signature = ""
        status = -1
    }
}

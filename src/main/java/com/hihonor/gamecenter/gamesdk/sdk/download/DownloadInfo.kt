/*
 * Holds one download's source URL and the package name that names its file.
 */
package com.hihonor.gamecenter.gamesdk.sdk.download

/**
 * What to download: the APK's [url], saved under the download directory as "[packageName].apk".
 */
class DownloadInfo {
    var url: String = ""
    var packageName: String = ""
}

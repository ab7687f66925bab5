/*
 * Gson model of the server's answer about the account-service APK: the BaseRespBean head with
 * errorCode and errorMessage, plus an ApkInfo offer.
 */
package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Download information of the account-service APK; data is null when the server has none.
 */
data class ApkDownloadInfoBean(
    @Expose
    @SerializedName("data")
    var data: ApkInfo? = null,
) : BaseRespBean() {

    /**
     * One APK offer. versionName and downloadUrl are nullable, while packageName and versionCode
     * have non-null defaults.
     */
    data class ApkInfo(
        @Expose
        @SerializedName("packageName")
        var packageName: String = "",
        @Expose
        @SerializedName("versionCode")
        var versionCode: Int = 0,
        @Expose
        @SerializedName("versionName")
        var versionName: String? = null,
        @Expose
        @SerializedName("downloadUrl")
        var downloadUrl: String? = null,
    )
}

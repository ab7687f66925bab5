package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A newer version of the game offered by the update check; an empty apkUrl means none.
 */
data class AppInfoBtoBean(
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
    @SerializedName("apkUrl")
    var apkUrl: String? = null,
    @Expose
    @SerializedName("updateDesc")
    var updateDesc: String? = null,
    @Expose
    @SerializedName("forceUpdate")
    var forceUpdate: Boolean = false,
    @Expose
    @SerializedName("appStoreUpdateDeepLink")
    var appStoreUpdateDeepLink: String? = null,
)

package com.hihonor.gamecenter.fallback.core.bean.beanBase

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Common fields of every platform server request. NetRepository fills them from the session
 * before sending.
 */
open class BaseReqs(
    @Expose
    @SerializedName("pkgName")
    var pkgName: String = "",
    @Expose
    @SerializedName("openId")
    var openId: String = "",
    @Expose
    @SerializedName("deviceModel")
    var deviceModel: String = "",
    @Expose
    @SerializedName("language")
    var language: String = "",
    @Expose
    @SerializedName("sdkVersion")
    var sdkVersion: String = "",
)

/*
 * Request body for an app detail lookup. SerializedName maps packageName to pName, packageVersion
 * to ver and apkSha256 to fileSha256, and resType defaults to 1.
 */
package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.hihonor.gamecenter.fallback.core.bean.beanBase.BaseReqs

data class GetAppDetailReq(
    @Expose
    @SerializedName("resId")
    var resId: Int = 0,
    @Expose
    @SerializedName("pName")
    var packageName: String = "",
    @Expose
    @SerializedName("resType")
    var resType: Int = 1,
    @Expose
    @SerializedName("ver")
    private var packageVersion: Int = 0,
    // 安装文件hash值
    @Expose
    @SerializedName("fileSha256")
    private val apkSha256: String? = null
) : BaseReqs()

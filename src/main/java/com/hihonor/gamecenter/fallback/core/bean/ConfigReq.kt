/*
 * Request body for a config call: it sends a package name and a version code under matching JSON
 * keys, along with whatever BaseReqs adds.
 */
package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.hihonor.gamecenter.fallback.core.bean.beanBase.BaseReqs

data class ConfigReq(
    @Expose
    @SerializedName("amsPackageName")
    var amsPackageName: String = "",
    @Expose
    @SerializedName("appVersionCode")
    var appVersionCode: Int = 0,
) : BaseReqs()

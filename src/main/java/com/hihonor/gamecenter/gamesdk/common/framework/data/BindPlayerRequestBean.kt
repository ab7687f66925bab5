package com.hihonor.gamecenter.gamesdk.common.framework.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 绑定玩家联网接口的请求体
 */

data class BindPlayerRequestBean(
    @Expose
    @SerializedName("loginType")
    val loginType: Int = 0,

    @Expose
    @SerializedName("thirdPlayerId")
    val thirdPlayerId: String? = null,

    @Expose
    @SerializedName("loginTraceId")
    val loginTraceId: String? = null
)

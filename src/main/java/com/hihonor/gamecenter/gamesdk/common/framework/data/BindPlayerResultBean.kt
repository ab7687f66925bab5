package com.hihonor.gamecenter.gamesdk.common.framework.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 绑定玩家联网接口返回实体类
 */

data class BindPlayerResultBean(
    @Expose
    @SerializedName("result")
    val result: String? = null
)

package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Activities of the game; loginRealName is the one the real-name notification shows.
 */
data class ActivitiesConfig(
    @Expose
    @SerializedName("loginRealName")
    var loginRealName: LoginRealNameActivityConfig? = null,
)

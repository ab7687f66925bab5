package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Common head of every platform server answer: errorCode 0 means success.
 */
open class BaseRespBean(
    @Expose
    @SerializedName("errorCode")
    var errorCode: Int = 0,
    @Expose
    @SerializedName("errorMessage")
    var errorMessage: String? = null,
)

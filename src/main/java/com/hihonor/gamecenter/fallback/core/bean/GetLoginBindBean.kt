/*
 * Response body carrying bindMode, read from the bindMode key and 0 by default.
 */
package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetLoginBindBean(
    @Expose
    @SerializedName("bindMode")
    var bindMode: Int = 0,
) : BaseRespBean()

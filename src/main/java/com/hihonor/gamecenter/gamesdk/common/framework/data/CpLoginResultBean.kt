/*
 * Login reply body that Gson maps from the JSON keys openId and unionId, both held in mutable
 * strings.
 */
package com.hihonor.gamecenter.gamesdk.common.framework.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CpLoginResultBean(
    @Expose
    @SerializedName("openId")
    var openId: String = "",
    @Expose
    @SerializedName("unionId")
    var unionId: String = ""
)

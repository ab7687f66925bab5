package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AnnouncementsConfig(
    @Expose
    @SerializedName("title")
    var title: String? = null,
    @Expose
    @SerializedName("content")
    var content: String? = null,
)

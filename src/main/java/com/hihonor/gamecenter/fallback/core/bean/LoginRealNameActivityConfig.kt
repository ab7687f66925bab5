/*
 * Gson model of the activity in the real-name notification: its code and a ConfigContent with the
 * tip text and image URLs.
 */
package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The activity shown in the real-name notification.
 */
data class LoginRealNameActivityConfig(
    @Expose
    @SerializedName("activityCode")
    var activityCode: String? = null,
    @Expose
    @SerializedName("configContent")
    var configContent: ConfigContent? = null,
) {
    /**
     * Every field is nullable, so readers must handle an absent tip or image.
     */
    data class ConfigContent(
        @Expose
        @SerializedName("cancelRealauthTips")
        var cancelRealauthTips: String? = null,
        @Expose
        @SerializedName("imageUrl")
        var imageUrl: String? = null,
        @Expose
        @SerializedName("horizonImageURL")
        var horizonImageURL: String? = null,
    )
}

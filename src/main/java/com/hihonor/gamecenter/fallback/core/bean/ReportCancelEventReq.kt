package com.hihonor.gamecenter.fallback.core.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.hihonor.gamecenter.fallback.core.bean.beanBase.BaseReqs

/**
 * One event sent to the platform server, such as E35 for the risk-SDK init status.
 */
data class ReportCancelEventReq(
    @Expose
    @SerializedName("eventCode")
    var eventCode: String = "",
    @Expose
    @SerializedName("traceId")
    var traceId: String? = null,
    @Expose
    @SerializedName("eventData")
    var eventData: EventData? = null,
) : BaseReqs()

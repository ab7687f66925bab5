/*
 * Response whose data field holds an ActivitiesConfig, or null when none is set.
 */
package com.hihonor.gamecenter.fallback.core.bean

data class GetActivitiesConfigResp(
    var data: ActivitiesConfig? = null,
): BaseRespBean()

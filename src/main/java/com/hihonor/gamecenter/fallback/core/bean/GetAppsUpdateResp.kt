/*
 * Response whose data field carries one AppInfoBtoBean, or null when none is set.
 */
package com.hihonor.gamecenter.fallback.core.bean

data class GetAppsUpdateResp(
    var data: AppInfoBtoBean? = null,
) : BaseRespBean()

package com.hihonor.gamecenter.fallback.core.bean

/**
 * 游戏公告配置响应
 */
data class GetAnnouncementConfigResp(
    var data: AnnouncementsConfig? = null,
): BaseRespBean()

package com.hihonor.gamecenter.gcjointsdk.model

/**
 * The player's role data the game reports through GCJointSdk.reportUserGameInfoData; [ext] carries
 * extra pairs such as "combatValue".
 */
class UserGameInfoParam(
    val roleId: String?,
    val roleName: String?,
    val roleLevel: Int,
    val serverId: String?,
    val serverName: String?,
    val vipLevel: String?,
    val ext: Map<String, String>?
)

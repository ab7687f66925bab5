package com.hihonor.gamecenter.fallback.core.bean

/**
 * Answer of the player bind request; only its head is read.
 */
class BindPlayerResp : BaseRespBean()

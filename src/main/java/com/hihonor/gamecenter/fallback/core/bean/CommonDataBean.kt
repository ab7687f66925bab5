package com.hihonor.gamecenter.fallback.core.bean

/**
 * Answer of the heartbeat and invalid requests; only its head is read.
 */
class CommonDataBean : BaseRespBean()

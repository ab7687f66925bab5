package com.hihonor.gamecenter.fallback.core.bean

import com.hihonor.gamecenter.fallback.core.bean.beanBase.BaseReqs

/**
 * Heartbeat and invalid requests carry only the common fields.
 */
class CommonDataReq : BaseReqs()

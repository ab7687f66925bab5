/*
 * Singleton callback with no state that only logs when the addiction dialog request succeeds. The
 * bean's message is joined straight onto the fixed text with no separator.
 */
package com.hihonor.gamecenter.gamesdk.sdk

import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

internal object AddictionDialogSuccessHandler : (MessageStringBean) -> Unit {
    override fun invoke(it: MessageStringBean) {
        SDKLog.d(
            "ApiManager", "${it.message}" + "startShowAddictionDialog is onSuccess"
        )
    }
}

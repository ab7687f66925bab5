/*
 * BaseServiceConnection reports here; onConnectionFailed carries an ApiException such as
 * SERVICE_ERROR_BIND_SERVICE when no caller was set.
 */
package com.hihonor.gamecenter.gamesdk.common.framework

import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException

/**
 * Told when a connection to the other side is up (both ways) or could not be made.
 */
interface ConnectionListener {
    fun onConnected()

    fun onConnectionFailed(apiException: ApiException)
}

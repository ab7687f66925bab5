// Stand-in for the game-center app's SDK service (the service ClientConnection binds on the remote
// path). It hosts the project's own in-process core, which answers the same server_* actions.
package com.hihonor.gamecenter.gameservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.hihonor.gamecenter.fallback.core.FallbackCore

/**
 * Bound with the action and package in ClientConnection.SERVICE_ACTION / SERVICE_PACKAGE; onBind
 * starts the core and returns its CallerBinder.
 */
class GameCenterSdkService : Service() {

    override fun onBind(intent: Intent?): IBinder {
        FallbackCore.start(applicationContext)
        return FallbackCore.binder
    }
}

package com.hihonor.gamecenter.fallback.core.exit

import com.hihonor.gamecenter.fallback.core.bean.exit.ExitDataBean
import com.hihonor.gamecenter.fallback.core.manager.AppManager
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog

/**
 * Shows a session's exit dialog and hands the player's choice on: 0 keep playing, 1 exit,
 * 2 closed with back.
 */
class ExitManager {

    fun showExitDialog(session: Session, exitGameData: String, onExit: (Int) -> Unit) {
        SDKLog.i(TAG, "showExitDialog ${session.packageName}")
        session.exitData = ExitDataBean(exitGameData)
        session.appManager.showExitDialog { code ->
            SDKLog.i(TAG, "exit dialog answered $code")
            session.setExitFlag(code == AppManager.EXIT_GAME)
            onExit(code)
        }
    }

    private companion object {
        const val TAG = "ExitManager"
    }
}

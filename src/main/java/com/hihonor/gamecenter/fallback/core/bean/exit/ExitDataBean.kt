package com.hihonor.gamecenter.fallback.core.bean.exit

/**
 * The exit-dialog data the SDK sent with server_show_game_exit_dialog, as it came.
 */
data class ExitDataBean(
    val exitGameData: String = ""
)

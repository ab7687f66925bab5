// Stand-in for the game-center app's SDK service (the service ClientConnection binds on the remote
// path). It hosts the project's own in-process core, which answers the same server_* actions, and
// answers itself the few actions only the game-center app offers (core version, community jump,
// download query, keep-live, keep-download, release of resources).
package com.hihonor.gamecenter.gameservice

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import com.hihonor.gamecenter.fallback.core.FallbackCore
import com.hihonor.gamecenter.gamesdk.common.framework.ErrorCode
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.CallerBinder
import com.hihonor.gamecenter.gamesdk.common.framework.aidl.SdkMessage
import com.hihonor.gamecenter.gamesdk.common.framework.data.GetCoreVersionBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.JumpCommunityResultBean
import com.hihonor.gamecenter.gamesdk.common.framework.data.MessageStringBean
import com.hihonor.gamecenter.gamesdk.common.framework.utils.MessageUtil
import com.hihonor.gamecenter.gamesdk.sdk.service.ClientConnection
import java.util.Collections

/**
 * Bound with the action and package in ClientConnection.SERVICE_ACTION / SERVICE_PACKAGE; onBind
 * starts the core and returns a binder that answers the game-center-only actions and hands the
 * rest to the core's CallerBinder.
 */
class GameCenterSdkService : Service() {

    /** Games kept alive, and downloads kept running (package names). */
    val alive: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    val downloads: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val binder = object : CallerBinder() {
        override fun onCall(message: SdkMessage, callback: Callback) {
            val game = message.header.getString(MessageUtil.KEY_PACKAGE_NAME) ?: ""
            when (message.action) {
                // The core is the game-center app: its version is the installed app's.
                "server_get_core_version" -> {
                    val info = packageManager.getPackageInfo(ClientConnection.SERVICE_PACKAGE, 0)
                    @Suppress("DEPRECATION")
                    callback.onSuccess(GetCoreVersionBean(info.versionName ?: "", info.versionCode.toLong()))
                }
                "server_jump_community" -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("gamecenter://community?pkgname=$game"))
                        .setPackage(ClientConnection.SERVICE_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(packageManager) == null) {
                        callback.onSuccess(JumpCommunityResultBean(ErrorCode.NO_GAME_COMMUNITY_CONFIGURED.code))
                    } else {
                        startActivity(intent)
                        callback.onSuccess(JumpCommunityResultBean(0))
                    }
                }
                "server_query_download" -> callback.onSuccess(MessageStringBean((body(message) in downloads).toString()))
                "server_keep_live" -> {
                    alive.add(game)
                    callback.onSuccess(MessageStringBean(game))
                }
                "server_keep_download" -> {
                    downloads.add(body(message))
                    callback.onSuccess(MessageStringBean(body(message)))
                }
                "server_un_apply_res" -> {
                    alive.remove(game)
                    downloads.clear()
                    callback.onSuccess(MessageStringBean(game))
                }
                else -> FallbackCore.binder.call(message, callback)
            }
        }

        private fun body(message: SdkMessage): String =
            MessageUtil.getBody<MessageStringBean>(message)?.message
                ?: throw IllegalArgumentException("no package name")
    }

    override fun onBind(intent: Intent?): IBinder {
        FallbackCore.start(applicationContext)
        return binder
    }
}

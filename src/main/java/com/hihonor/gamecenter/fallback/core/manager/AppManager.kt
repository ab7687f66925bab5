/*
 * Owns every dialog of one session. Each show method builds a PlainDialog.Task, or another
 * DialogTask, from localized texts and button actions bound to the caller's listener, then stores
 * it in a slot for its kind through replace. replace cancels the slot's earlier task before
 * starting the new one on the session. The dismiss methods cancel one slot's task and clear the
 * slot, and releaseDialogs does this for all of them. The welcome toast goes through a lazily
 * created UnionDialogHelper, which finish releases.
 */
package com.hihonor.gamecenter.fallback.core.manager

import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.bean.AppInfoBtoBean
import com.hihonor.gamecenter.fallback.core.dialog.CallbackDialog
import com.hihonor.gamecenter.fallback.core.dialog.DialogTask
import com.hihonor.gamecenter.fallback.core.dialog.business.PlainDialog
import com.hihonor.gamecenter.fallback.core.dialog.business.PlainDialog.Action
import com.hihonor.gamecenter.fallback.core.dialog.business.RealNameNotificationDialog
import com.hihonor.gamecenter.fallback.core.dialog.business.UnionDialogHelper
import com.hihonor.gamecenter.fallback.core.dialog.listener.ConfirmListener
import com.hihonor.gamecenter.fallback.core.dialog.listener.DialogListener
import com.hihonor.gamecenter.fallback.core.dialog.listener.NetworkDialogListener
import com.hihonor.gamecenter.fallback.core.dialog.listener.UnionDialogListener
import com.hihonor.gamecenter.fallback.core.privacy.PrivacyDialogListener
import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.gamesdk.sdk.aar.R
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.resource.ResourceUtil

/**
 * 会话的弹窗入口: 每个弹窗作为 DialogTask 放入会话的 DialogTaskQueue, 在 DialogActivity 中依次显示。
 * 按钮回调调用方的监听; dismiss 类方法静默关闭弹窗, 不回调监听。
 */
class AppManager(private val session: Session) {

    /**
     * Created by the first showConfirmDialog and reused until finish clears it, so repeated
     * welcomes share one helper.
     */
    private var unionDialogHelper: UnionDialogHelper? = null
    /**
     * There is one slot per dialog kind, and replace cancels what a slot holds, so this manager
     * keeps at most one open task of each kind. A slot is cleared only by its dismiss method,
     * hideDialogs or releaseDialogs.
     */
    private var accountTask: DialogTask<*>? = null
    private var officialTask: DialogTask<*>? = null
    private var networkTask: DialogTask<*>? = null
    private var privacyTask: DialogTask<*>? = null
    private var updateTask: DialogTask<*>? = null
    private var realNameTask: DialogTask<*>? = null
    private var logoutTask: DialogTask<*>? = null
    private var exitTask: DialogTask<*>? = null
    private var gameOverTask: DialogTask<*>? = null

    /**
     * Welcome toast with the account's name and avatar (the session's displayName and iconUrl)
     * and a change-account button: the click answers onConfirm, no click within 3 s onTimeout.
     */
    fun showConfirmDialog(session: Session, listener: UnionDialogListener) {
        SDKLog.i(TAG, "showConfirmDialog")
        val helper = unionDialogHelper ?: UnionDialogHelper(session).also { unionDialogHelper = it }
        helper.showLoginSuccess(session.iconUrl, session.displayName, listener)
    }

    /**
     * Ends the welcome flow; called by UnionDialogHelper once its toast is gone.
     */
    fun finish() {
        val helper = unionDialogHelper
        // The field is cleared before release, so a nested call to finish during release finds no
        // helper and does nothing more.
        unionDialogHelper = null
        helper?.release()
    }

    /**
     * Switch-account dialog: confirm answers onConfirm, cancel or back answers cancel.
     */
    fun showAccountDialog(session: Session, listener: ConfirmListener) {
        SDKLog.i(TAG, "showAccountDialog")
        // Showing this dialog again cancels the open one first, and the old listener gets no
        // answer.
        accountTask = replace(accountTask, PlainDialog.Task(
            session,
            text("game_sdk_dialog_account_title", R.string.game_sdk_dialog_account_title),
            text("game_sdk_dialog_account_message", R.string.game_sdk_dialog_account_message),
            listOf(
                Action(text("game_sdk_dialog_cancel", R.string.game_sdk_dialog_cancel), false) { listener.cancel() },
                Action(text("game_sdk_dialog_confirm", R.string.game_sdk_dialog_confirm), true) { listener.onConfirm() }
            ),
            onBack = { listener.cancel() }
        ))
    }

    /**
     * Closes the welcome toast and the account dialog without answering their listeners.
     */
    fun hideDialogs() {
        finish()
        accountTask?.cancel()
        accountTask = null
    }

    /**
     * Notice for a game of the official channel; nothing waits for it.
     */
    fun showOfficialGameDialog() {
        SDKLog.i(TAG, "showOfficialGameDialog")
        // The button and back both use empty lambdas, so closing this notice answers nothing.
        officialTask = replace(officialTask, PlainDialog.Task(
            session,
            text("game_sdk_dialog_official_title", R.string.game_sdk_dialog_official_title),
            text("game_sdk_dialog_official_message", R.string.game_sdk_dialog_official_message),
            listOf(Action(text("game_sdk_dialog_known", R.string.game_sdk_dialog_known), true) {}),
            onBack = {}
        ))
    }

    /**
     * No-network dialog: "go to settings" answers onGoSettings and leaves the dialog up, cancel or
     * back answers onCancel.
     */
    fun showDialog(listener: NetworkDialogListener) {
        SDKLog.i(TAG, "showNoNetworkDialog")
        // KEEP_OPEN on the settings action leaves the dialog up, so a player coming back from
        // settings still sees it until they cancel or the caller dismisses it.
        networkTask = replace(networkTask, PlainDialog.Task(
            session,
            text("game_sdk_dialog_no_network_title", R.string.game_sdk_dialog_no_network_title),
            text("game_sdk_dialog_no_network_message", R.string.game_sdk_dialog_no_network_message),
            listOf(
                Action(text("game_sdk_dialog_cancel", R.string.game_sdk_dialog_cancel), false) { listener.onCancel() },
                Action(
                    text("game_sdk_dialog_go_settings", R.string.game_sdk_dialog_go_settings), true,
                    PlainDialog.KEEP_OPEN
                ) { listener.onGoSettings() }
            ),
            onBack = { listener.onCancel() }
        ))
    }

    /**
     * Closes the no-network dialog without answering its listener.
     */
    fun dismissDialog() {
        networkTask?.cancel()
        networkTask = null
    }

    /**
     * Privacy update: agree answers onAgreed, disagree onDisagreed(1); back does not close it.
     */
    fun showPrivacyUpdate(title: String?, desc: String?, listener: PrivacyDialogListener) {
        SDKLog.i(TAG, "showPrivacyUpdate")
        // A null or empty title or description falls back to the built-in text. No onBack is
        // given, so only a button closes it, and disagree always passes 1.
        privacyTask = replace(privacyTask, PlainDialog.Task(
            session,
            if (title.isNullOrEmpty()) text("game_sdk_dialog_privacy_title", R.string.game_sdk_dialog_privacy_title) else title,
            if (desc.isNullOrEmpty()) text("game_sdk_dialog_privacy_message", R.string.game_sdk_dialog_privacy_message) else desc,
            listOf(
                Action(text("game_sdk_dialog_disagree", R.string.game_sdk_dialog_disagree), false) { listener.onDisagreed(1) },
                Action(text("game_sdk_dialog_agree", R.string.game_sdk_dialog_agree), true) { listener.onAgreed() }
            )
        ))
    }

    fun dismissPrivacyDialog() {
        privacyTask?.cancel()
        privacyTask = null
    }

    /**
     * Game update: download (position 0), update in the game center (1), update in the app
     * market (2), cancel. The two hand-offs to other apps give the next dialog a delay. A forced
     * update cannot be left with the back key; its cancel button stays.
     */
    fun showUpdateDialog(isForce: Boolean, appInfo: AppInfoBtoBean, listener: DialogListener) {
        SDKLog.i(TAG, "showUpdateDialog force:$isForce")
        val title = text("game_sdk_dialog_update_title", R.string.game_sdk_dialog_update_title)
        // Example: versionName 2.1 gives the title, a space and 2.1; a null or empty versionName
        // leaves the title alone.
        updateTask = replace(updateTask, PlainDialog.Task(
            session,
            if (appInfo.versionName.isNullOrEmpty()) title else "$title ${appInfo.versionName}",
            if (appInfo.updateDesc.isNullOrEmpty()) {
                // A null or empty updateDesc shows the built-in update text.
                text("game_sdk_dialog_update_message", R.string.game_sdk_dialog_update_message)
            } else {
                appInfo.updateDesc
            },
            listOf(
                Action(text("game_sdk_dialog_update_download", R.string.game_sdk_dialog_update_download), true) {
                    listener.onConfirm(0)
                },
                Action(
                    text("game_sdk_dialog_update_game_center", R.string.game_sdk_dialog_update_game_center), false,
                    CallbackDialog.DISMISS_DELAY
                ) { listener.onConfirm(1) },
                Action(
                    text("game_sdk_dialog_update_market", R.string.game_sdk_dialog_update_market), false,
                    CallbackDialog.DISMISS_DELAY
                ) { listener.onConfirm(2) },
                Action(text("game_sdk_dialog_cancel", R.string.game_sdk_dialog_cancel), false) { listener.cancel() }
            ),
            onBack = if (isForce) null else ({ listener.cancel() })
        ))
    }

    /**
     * Closes the update dialog without answering its listener.
     */
    fun dismiss() {
        updateTask?.cancel()
        updateTask = null
    }

    /**
     * Real-name notification: its back button answers onDismiss, its close button cancel.
     */
    fun showRealNameDialog(listener: ConfirmListener) {
        SDKLog.i(TAG, "showRealNameDialog")
        // RealNameNotificationDialog.Builder takes the listener itself, so that dialog's buttons
        // are wired inside it, not here.
        realNameTask = replace(realNameTask, RealNameNotificationDialog.Builder(session, listener))
    }

    fun dismissRealNameDialog() {
        realNameTask?.cancel()
        realNameTask = null
    }

    /**
     * Heartbeat logout notice: confirm answers onConfirm(1), cancel or back answers cancel.
     */
    fun showConfirmDialog(listener: DialogListener) {
        SDKLog.i(TAG, "showLogoutConfirmDialog")
        // This overload takes a DialogListener and shows the logout notice; the overload with a
        // session and a UnionDialogListener shows the welcome toast.
        logoutTask = replace(logoutTask, PlainDialog.Task(
            session,
            text("game_sdk_dialog_logout_title", R.string.game_sdk_dialog_logout_title),
            text("game_sdk_dialog_logout_message", R.string.game_sdk_dialog_logout_message),
            listOf(
                Action(text("game_sdk_dialog_cancel", R.string.game_sdk_dialog_cancel), false) { listener.cancel() },
                Action(text("game_sdk_dialog_confirm", R.string.game_sdk_dialog_confirm), true) { listener.onConfirm(1) }
            ),
            onBack = { listener.cancel() }
        ))
    }

    /**
     * Exit dialog for server_show_game_exit_dialog. [onExit] gets the code the exit handler
     * answers as ExitResultBean(code), read by the SDK's FallbackApiManager.showExitDialog:
     * 0 continue playing (button), 1 exit the game (button), 2 closed with the back key (the game
     * goes on). 3 (exit after the dialog) is not produced here.
     */
    fun showExitDialog(onExit: (Int) -> Unit) {
        SDKLog.i(TAG, "showExitDialog")
        // The button and back lambdas pass the companion constants, so changing a constant changes
        // the code sent back to the SDK.
        exitTask = replace(exitTask, PlainDialog.Task(
            session,
            text("game_sdk_dialog_exit_title", R.string.game_sdk_dialog_exit_title),
            text("game_sdk_dialog_exit_message", R.string.game_sdk_dialog_exit_message),
            listOf(
                Action(text("game_sdk_dialog_exit_stay", R.string.game_sdk_dialog_exit_stay), false) { onExit(EXIT_CONTINUE) },
                Action(text("game_sdk_dialog_exit_confirm", R.string.game_sdk_dialog_exit_confirm), true) { onExit(EXIT_GAME) }
            ),
            onBack = { onExit(EXIT_BACK) }
        ))
    }

    /**
     * Anti-addiction notice that play time is over: its only button closes it and calls
     * [onClosed]; the back key does not close it.
     */
    fun showGameOverDialog(onClosed: () -> Unit) {
        SDKLog.i(TAG, "showGameOverDialog")
        // Its only button reuses the exit-confirm text.
        gameOverTask = replace(gameOverTask, PlainDialog.Task(
            session,
            text("game_sdk_dialog_game_over_title", R.string.game_sdk_dialog_game_over_title),
            text("game_sdk_dialog_game_over_message", R.string.game_sdk_dialog_game_over_message),
            listOf(Action(text("game_sdk_dialog_exit_confirm", R.string.game_sdk_dialog_exit_confirm), true) { onClosed() })
        ))
    }

    /**
     * Closes every dialog of this manager without answering listeners.
     */
    fun releaseDialogs() {
        hideDialogs()
        // hideDialogs has already closed the account task and the welcome helper, so they are not
        // in this list.
        for (task in listOf(officialTask, networkTask, privacyTask, updateTask, realNameTask, logoutTask, exitTask, gameOverTask)) {
            task?.cancel()
        }
        officialTask = null
        networkTask = null
        privacyTask = null
        updateTask = null
        realNameTask = null
        logoutTask = null
        exitTask = null
        gameOverTask = null
    }

    /**
     * Queues [task] in place of an earlier one of the same kind, which closes unanswered.
     */
    private fun replace(old: DialogTask<*>?, task: DialogTask<*>): DialogTask<*> {
        // The old task is cancelled before the new one starts, so one slot never holds two queued
        // tasks at once.
        old?.cancel()
        task.start(session)
        return task
    }

    /**
     * Gets the id from the name through ResourceUtil.getStringId, with the R id passed along, and
     * reads the string from the application context, not from any dialog's context.
     */
    private fun text(name: String, id: Int): String {
        val context = App.instance.appContext
        return context.resources.getString(ResourceUtil.getStringId(context, name, id))
    }

    companion object {
        private const val TAG = "AppManager"
        /**
         * These are the codes showExitDialog passes to onExit; they match the codes listed on that
         * method, and 3 is not defined here.
         */
        const val EXIT_CONTINUE = 0
        const val EXIT_GAME = 1
        const val EXIT_BACK = 2
    }
}

/*
 * Runs an APK install in a full-screen activity and reports the outcome to a listener kept in
 * CallbackRegistry under a key passed in the intent. start registers the listener and launches the
 * activity. onCreate finds the listener and starts the installer, or finishes at once if there is
 * none. The outcome comes from comparing the installed version code of com.hihonor.id with the
 * expected one. resultReceived stops onDestroy from reporting a second time after an activity
 * result or a failed start, and onDestroy removes the registry entry.
 */
package com.hihonor.gamecenter.fallback.core.update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import com.hihonor.gamecenter.fallback.core.App
import com.hihonor.gamecenter.fallback.core.update.registry.CallbackRegistry
import com.hihonor.gamecenter.gamesdk.sdk.fallback.FallbackReporter
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import com.hihonor.gamecenter.gamesdk.sdk.utils.ApkInstaller

internal class InstallHonorIdActivity : Activity() {
    /**
     * Expected minimum version, read from the extras in startInstall; 0 when absent.
     */
    private var versionCode: Long = 0
    private var callbackKey: String? = null

    /**
     * Set once an outcome has been reported through onActivityResult or a failed start.
     */
    private var resultReceived = false

    companion object {

        /**
         * A null versionCode is stored as 0. The listener is registered before startActivity so
         * that onCreate can look it up by key.
         */
        fun start(
            @Suppress("DEPRECATION") versionCode: Long?,
            activity: Activity,
            filePath: String,
            isHonorService: Boolean,
            callbackKey: String,
            listener: InstallListener
        ) {
            val intent = Intent(activity, InstallHonorIdActivity::class.java)
            val bundle = Bundle()
            bundle.putString("filepath", filePath)
            bundle.putBoolean("isHonorService", isHonorService)
            bundle.putLong("versionCode", versionCode ?: 0L)
            bundle.putString("callback_key", callbackKey)
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            CallbackRegistry.put(callbackKey, listener)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                SDKLog.e("InstallHonorId", "start failed: ${e.message}")
            }
            // Turns off the transition animation for the launch.
            activity.overridePendingTransition(0, 0)
        }
    }


    private fun finishWithResult() {
        // Worked cases with versionCode 7: -1 (not installed) gives onNotInstalled, 5 gives
        // onInstallFailed, and 7 or higher gives onInstalled.
        val honorIdVersionCode = getInstalledVersionCode("com.hihonor.id")
        SDKLog.d(
            "InstallHonorId",
            "installed honorIdVersionCode code:$honorIdVersionCode  toInstallVersionCode code:$versionCode,callbackKey -> $callbackKey"
        )

        if (callbackKey.isNullOrEmpty()) {
            CallbackRegistry.get(callbackKey)?.onInstallFailed()
        }
        // -1 means the package is not installed; an installed version older than versionCode
        // means the install failed. One outcome is reported.
        if (honorIdVersionCode < 0) {
            CallbackRegistry.get(callbackKey)?.onNotInstalled()
        } else if (honorIdVersionCode < versionCode) {
            CallbackRegistry.get(callbackKey)?.onInstallFailed()
        } else {
            CallbackRegistry.get(callbackKey)?.onInstalled()
        }
        finish()
    }

    override fun onNewIntent(i: Intent) {
        super.onNewIntent(i)
    }

    private fun startInstall() {
        val path = intent.extras?.getString("filepath") ?: ""
        val isHonorService = intent.extras?.getBoolean("isHonorService", false) ?: false
        // Kept in the field because finishWithResult compares against it later.
        versionCode = intent.extras?.getLong("versionCode", 0) ?: 0

        // Returns whether the installer was started; the lambda forwards the installer's report
        // source to FallbackReporter.
        val startInstall = ApkInstaller.installPackage(this, path, isHonorService) { reportFrom ->
            FallbackReporter.report(reportFrom)
        }
        SDKLog.d(
            "InstallHonorId",
            "start install:$startInstall,version code:$versionCode isHonorService = $isHonorService filepath.isNullOrEmpty() = ${path.isEmpty()}"
        )

        // If the installer never started, no activity result will arrive, so the outcome is
        // reported at once, and flagged so onDestroy does not report it again.
        if (!startInstall) {
            resultReceived = true
            finishWithResult()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request and result codes are ignored; the outcome is read from the package manager in
        // finishWithResult.
        resultReceived = true
        finishWithResult()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // If reading the extra fails, callbackKey stays null, and the lookup below then finishes
        // the activity.
        runCatching {
            callbackKey = intent.getStringExtra("callback_key")
        }.onFailure {
            SDKLog.e("InstallHonorId", "onCreate getStringExtra failed: ${it.message}")
        }

        // With no listener registered there is no one to report to, so the install is not started.
        val callback = callbackKey?.let { CallbackRegistry.get(it) }
        if (callback != null) {
            SDKLog.i("InstallHonorId", "onCreate InstallHonorIdActivity ")
            startInstall()
            return
        }
        SDKLog.e("InstallHonorId", "no corresponding callback found")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Covers the activity being closed before any result; the outcome is still judged from the
        // version currently installed.
        if (!resultReceived) {
            SDKLog.i("InstallHonorId", "has not onActivityResult onDestroy")
            finishWithResult()
        }

        // Removed only after the last point where a result can be reported, so the listener is not
        // kept after this activity ends.
        if (!callbackKey.isNullOrEmpty()) {
            CallbackRegistry.remove(callbackKey)
            callbackKey = null
        }
    }

    private fun getInstalledVersionCode(packageName: String): Int {
        val packageInfo = try {
            App.getContext().packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // -1 marks a missing package, which finishWithResult turns into onNotInstalled; otherwise
        // the Int versionCode field is used.
        return if (packageInfo == null) -1 else packageInfo.versionCode
    }

}

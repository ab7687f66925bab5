/*
 * Shared setup and waiting for the SDK tests: it points the SDK at the platform server through
 * system properties, puts the account service on the device, creates a game activity that the host
 * holds, and steps the main looper until a condition holds. On every pass, settle also calls
 * launchStarted, which drains Robolectric's started-activity queue into started and brings up each
 * activity the SDK launches, so its screens and dialogs appear. click, shownDialogs and find read
 * the current dialogs' view trees by their visible text.
 */
package com.hihonor.gamecenter.testsupport

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hihonor.cloudservice.support.account.HonorIdSignInManager
import com.tanwan.game.sdk.TWSDK
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import platformserver.PlatformServer
import java.time.Duration

/**
 * What the tests share: the device and servers a game runs with, and a way to let the SDK's
 * threads and the main looper run. Each test class runs in its own JVM (surefire reuseForks=false),
 * since the SDK keeps process-wide singletons.
 */
object SdkTestSupport {

    /** Starts the platform server stand-in (state reset) and points the host's HTTP utility at it. */
    fun startPlatform(): String {
        // start() and then reset(), so each call gives a running server with no requests or state
        // kept from earlier calls.
        val base = PlatformServer.start()
        PlatformServer.reset()
        // The host's HTTP utility reads this property for its base URL.
        System.setProperty("tanwan.http.base", base)
        return base
    }

    /** Points the SDK's platform setting at a closed port; [startPlatform] or PlatformServer.start() points it back. */
    fun platformUnreachable() {
        // Nothing listens on port 1, so every platform call fails to connect.
        System.setProperty("game_sdk_gc_url", "http://127.0.0.1:1/")
    }

    /** A device with the account service installed and, when [account] is given, signed in. */
    fun device(account: String? = "player-1") {
        // null leaves the account service installed but signed out.
        HonorIdSignInManager.setDeviceAccount(account)
        // Installs the account service's package at versionCode 100, so the SDK finds it on the
        // device.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.hihonor.id"; versionCode = 100 })
    }

    /**
     * A game activity held by the host stand-in; [beforeCreate] runs once the host holds it and
     * before it comes up, where a game inits the SDK.
     */
    fun game(beforeCreate: () -> Unit = {}): Activity {
        val controller = Robolectric.buildActivity(Activity::class.java)
        // The host holds the activity before beforeCreate runs, so an init there can reach it
        // through the host.
        TWSDK.getInstance().setContext(controller.get())
        beforeCreate()
        // setup() creates, starts and resumes the activity.
        return controller.setup().get()
    }

    /** Runs the main looper and other threads for [millis], or until [done] holds (at most 30 s). */
    fun settle(millis: Long = 2_000, done: (() -> Boolean)? = null): Boolean {
        // With done, the 30 s cap replaces millis; without it, the loop always runs the full
        // millis and returns true.
        val end = System.currentTimeMillis() + if (done == null) millis else 30_000
        while (System.currentTimeMillis() < end) {
            // The sleep gives background threads time, and each pass moves the looper clock by 100
            // ms; settle(2_000) makes at most 100 passes and so advances the looper by up to 10 s.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            launchStarted()
            // done is checked only after a pass, so even a condition that is already true costs
            // one pass.
            if (done?.invoke() == true) return true
        }
        // Timing out while waiting on a condition gives false, which callers hand to assertTrue.
        return done == null
    }

    /** The dialogs shown now, newest last. */
    fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Waits for a shown dialog with a view reading [text] and clicks that view. */
    fun click(text: String) {
        var target: View? = null
        // The newest dialog is searched first, so when two dialogs show the same text the top one
        // is clicked; the assignment inside the lambda keeps the view found on the pass that
        // succeeded.
        check(settle { target = shownDialogs().asReversed().firstNotNullOfOrNull { find(it.window?.decorView, text) }; target != null }) {
            "no shown dialog has \"$text\""
        }
        target!!.performClick()
        // A short settle lets the click's effects run before the caller goes on.
        settle(300)
    }

    /**
     * Any visible TextView with the exact text matches, whether it is clickable or not.
     */
    private fun find(view: View?, text: String): View? = when {
        view is TextView && view.text?.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Every activity intent started so far (settle takes them off Robolectric's queue), oldest first. */
    val started = java.util.Collections.synchronizedList(mutableListOf<android.content.Intent>())

    /** Stands in for the system: activities the SDK starts are created and resumed. */
    private fun launchStarted() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: return
            started.add(intent)
            // Intents with no component, such as URI jumps, are kept in started but not launched.
            val name = intent.component?.className ?: continue
            // Class names that fail to load, or that are not activities, are also kept but not
            // launched.
            val cls = runCatching { Class.forName(name).asSubclass(Activity::class.java) }.getOrNull() ?: continue
            // The activity is built with the intent, so it sees the extras it was started with.
            Robolectric.buildActivity(cls, intent).setup()
        }
    }
}

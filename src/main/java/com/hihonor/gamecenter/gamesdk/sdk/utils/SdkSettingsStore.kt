/*
 * Each value lives in a plain field with a default, and nothing here writes it to storage, so a
 * new process starts from the defaults. Writes go through the setX functions or public vars. Reads
 * go through getters or read-only properties over private fields, so each value has one backing
 * field.
 */
package com.hihonor.gamecenter.gamesdk.sdk.utils

/**
 * The SDK's settings and login state for this process, kept in memory: the game's parameters from
 * init, the tokens from the core's init answer, and the flags every message header carries.
 * One stored value per setting; the setX functions are the forms the callers use.
 */
object SdkSettingsStore {

    //<editor-fold desc="game parameters">
    private var appId = ""
    private var cpId = ""
    private var landscape = false
    private var debugMode = false
    private var floatEnabled = false
    private var autoLogin = true
    private var gamePackageName = ""
    private var extraInfo: String? = null

    /** The game's version name, sent as the version in every message header. */
    var gameVersion = ""

    /**
     * Sets all five game fields from one init. gameVersion is also a public var and can be written
     * on its own.
     */
    fun setGameParams(appId: String, cpId: String, packageName: String, versionName: String, landscape: Boolean) {
        this.appId = appId
        this.cpId = cpId
        this.gamePackageName = packageName
        this.gameVersion = versionName
        this.landscape = landscape
    }

    fun getAppId(): String = appId

    fun getCpId(): String = cpId

    fun isLandscape(): Boolean = landscape

    fun isDebugMode(): Boolean = debugMode

    fun isFloatEnabled(): Boolean = floatEnabled

    fun isAutoLogin(): Boolean = autoLogin

    fun getGamePackageName(): String = gamePackageName

    /**
     * Reads the same field as the gameVersion property.
     */
    fun getGameVersionName(): String = gameVersion

    fun getExtraInfo(): String? = extraInfo
    //</editor-fold>

    //<editor-fold desc="login state">
    var accessToken = ""
    /**
     * sessionToken is written by setLoginSessionToken and accessToken by setToken; both are also
     * writable directly.
     */
    var sessionToken = ""

    /**
     * These are private behind read-only properties, so only setOpenId, setUnionId and setLoggedIn
     * change them.
     */
    private var openIdValue = ""
    private var unionIdValue = ""
    private var loggedIn = false

    val openId: String get() = openIdValue
    val unionId: String get() = unionIdValue
    /**
     * GCJointSdk sends game-start heartbeats and run-invisible notices only while this is true.
     */
    val isLoggedIn: Boolean get() = loggedIn

    fun setToken(token: String) {
        accessToken = token
    }

    fun setOpenId(openId: String) {
        openIdValue = openId
    }

    fun setLoginSessionToken(token: String) {
        sessionToken = token
    }

    fun setUnionId(unionId: String) {
        unionIdValue = unionId
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }
    //</editor-fold>

    //<editor-fold desc="init answer">
    private var authMode = 0
    private var mode2RealName = false
    private var welcomeDone = false
    private var firstInit = false
    private var notifyDone = false
    private var updateCanceled = false
    private var initializing = false
    private var initTimestamp = ""
    /**
     * Stays 300 until the init answer calls setFrequency.
     */
    private var heartbeatFrequency = 300

    /** Real-name auth mode from the core's init answer; 0 after a failed or cancelled init. */
    val cloudRealNameAuthMode: Int get() = authMode

    /** Whether the player is real-name verified under mode 2; false after a failed init. */
    val mode2IsRealName: Boolean get() = mode2RealName

    val welcomeFinished: Boolean get() = welcomeDone
    val notifyFinished: Boolean get() = notifyDone
    val gameUpdateCanceled: Boolean get() = updateCanceled
    val timestamp: String get() = initTimestamp

    /** Heartbeat period in seconds, from the core's init answer. */
    val frequency: Int get() = heartbeatFrequency

    fun setCloudRealNameAuthMode(mode: Int) {
        authMode = mode
    }

    fun setMode2IsRealName(isRealName: Boolean) {
        mode2RealName = isRealName
    }

    fun setWelcomeFinished(finished: Boolean) {
        welcomeDone = finished
    }

    fun setFirstInit(firstInit: Boolean) {
        this.firstInit = firstInit
    }

    fun setNotifyFinished(finished: Boolean) {
        notifyDone = finished
    }

    fun setGameUpdateCanceled(canceled: Boolean) {
        updateCanceled = canceled
    }

    fun setInitializing(initializing: Boolean) {
        this.initializing = initializing
    }

    fun setTimestamp(timestamp: String) {
        initTimestamp = timestamp
    }

    fun setFrequency(frequency: Int) {
        heartbeatFrequency = frequency
    }
    //</editor-fold>

    /** The exit dialog's content the core saved (client_save_exit_dialog_data), sent back on exit. */
    var exitDialogData = ""

    //<editor-fold desc="message header">
    private var agreed = false
    /**
     * These three start true and keep that value until a caller writes them.
     */
    var realNameRequired = true
    var loginRequired = true
    var realNameEnabled = true

    /** A new trace id for each init, so the core's reports of one init share it. */
    var traceId = ""
    /**
     * Starts as null, unlike the empty-string defaults of the other text values.
     */
    var deviceId: String? = null

    fun getPrivacyAgreed(): Boolean = agreed

    fun isPrivacyAgreed(): Boolean = agreed
    //</editor-fold>
}

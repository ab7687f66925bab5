/*
 * Pairs each numeric code with a fixed message text. The constant name, code and message are
 * separate, so callers that match by number must compare code, not ordinal or name.
 */
package com.hihonor.gamecenter.gamesdk.common.framework

/**
 * Result codes with their messages, shared by the SDK and the core.
 */
enum class ErrorCode(val code: Int, val message: String) {
    /**
     * The 4000xx group concerns the link itself: binding, disconnect, timeout, a dead remote and
     * an unsupported service.
     */
    SERVICE_ERROR_BIND_SERVICE(400005, "ERROR_BIND_SERVICE"),
    SERVICE_ERROR_SERVICE_DISCONNECTED(400006, "ERROR_SERVICE_DISCONNECTED"),
    SERVICE_ERROR_SERVICE_TIME_OUT(400007, "ERROR_SERVICE_TIME_OUT"),
    SERVICE_ERROR_SERVICE_DEAD_DISCONNECTED(400008, "SERVICE_ERROR_SERVICE_DEAD_DISCONNECTED"),
    SERVICE_NOT_SUPPORT(400009, "service not support"),
    /**
     * The 3000xx group concerns account, sign-in, network, protocol, real-name, token, activity
     * and community outcomes.
     */
    SIGN_IN_AUTH(300001, "sign in auth failed"),
    NotExist_Account_Center(300002, "account center not exist"),
    Not_installed_honorId(300003, "honor id not installed"),
    REMOVE_ACCOUNT(300004, "user canceled"),
    REMOVE_ACCOUNT_WELCOME(300005, "user canceled login"),
    NO_NETWORK_FAILED(300006, "no network"),
    PROTOCOL_INIT_FAILED(300007, "privacy protocol not agreed"),
    REAL_NAME_INIT_CANCEL(300008, "real name canceled"),
    SDK_TOKEN_LOGIN_INVALID(300009, "token login invalid"),
    SDK_FINISH_ALL_ACTIVITY(300010, "game finished all activities"),
    NO_GAME_COMMUNITY_CONFIGURED(300011, "no game community configured"),
    NOT_SUPPORT_JUMPING_TO_GAME_COMMUNITY(300012, "not support jumping to game community"),
}

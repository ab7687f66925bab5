/*
 * Drives a channel SDK through init, login, logout and pay. The public methods ending in SDK log
 * and delegate to abstract hooks that a subclass implements. The protected success and failure
 * helpers are what the subclass calls back to update state and report results through
 * TWSDK.onResultByChannel. The state field tracks progress in SDKState order. loginSDK defers
 * itself until init succeeds by setting loginAfterInit, which initSucc clears before calling
 * loginSDK again. getParams runs before init, so the subclass has its configuration by then.
 */
package com.talletra.sdk.honor.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tanwan.game.sdk.TWPayParams;
import com.tanwan.game.sdk.TWSDK;
import com.tanwan.game.sdk.TWSDKParams;
import com.tanwan.gamesdk.statistics.util.Util;
import com.tanwan.gamesdk.utils.CommonFunctionUtils;

import org.json.JSONObject;

public abstract class BaseChannelSdk {
    protected Activity activity;

    /**
     * Order matters: isInited and isLogined compare ordinals, so a constant inserted between these
     * would change which states count as initialised or logged in.
     */
    protected enum SDKState {
        StateDefault,
        StateIniting, // 正在初始化
        StateInited,  // 初始化成功
        StateLogin,   // 正在登录
        StateLogined  // 已经登录
    }

    protected SDKState state;
    /**
     * Set when login is requested before init has succeeded; initSucc consumes it to replay the
     * login.
     */
    private boolean loginAfterInit;

    public BaseChannelSdk() {
        this.state = SDKState.StateDefault;
        // The activity is read once at construction, so TWSDK must already hold its context before
        // a subclass is created.
        this.activity = TWSDK.getInstance().getContext();
    }

    // 解析配置文件
    private void parseSDKParams(TWSDKParams twsdkparams) {
        Log.i("tanwan", "f get params");
        getParams(twsdkparams);
    }

    public void initSDK(TWSDKParams twsdkparams) {
        parseSDKParams(twsdkparams);
        Log.i("tanwan", "f init sdk");
        init();
        // If init() already reached initSucc, the flag was cleared there and the login ran;
        // otherwise loginSDK finds the state not yet initialised, keeps the flag set and calls
        // init() again.
        if (loginAfterInit) {
            loginSDK();
        }
    }

    public void loginSDK() {
        Log.i("tanwan", "f login sdk");
        // Before initSucc the login is deferred: the flag makes initSucc call back into loginSDK
        // once state reaches StateInited.
        if (!isInited()) {
            loginAfterInit = true;
            init();
            return;
        }
        // Without a network the call returns silently: state stays unchanged and no result is
        // reported.
        if (!isNetworkAvailable(TWSDK.getInstance().getContext())) {
            return;
        }
        state = SDKState.StateLogin;
        //  渠道接入，让渠道SDK执行登录操作
        login();
    }

    // 判断网络
    public boolean isNetworkAvailable(Context activity) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo localNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network or any exception during the lookup counts as unavailable.
            if (localNetworkInfo != null && localNetworkInfo.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void logoutSDK() {
        Log.i("tanwan", "f logout sdk");
        logout();
    }

    public void paySDK(TWPayParams twpayparams) {
        Log.i("tanwan", "f pay sdk");
        pay(twpayparams);
    }

    protected abstract void getParams(TWSDKParams twsdkparams);

    protected abstract void init();

    protected abstract void login();

    protected abstract void logout();

    protected abstract void exit();

    protected abstract void pay(TWPayParams twpayparams);

    public boolean isLogined() {
        // Only StateLogined satisfies this, and only loginSucc sets it; logoutSucc does not lower
        // the state.
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }


    protected void logoutSucc() {
        TWSDK.getInstance().onResultByChannel(
                8, "logout success");
    }

    protected void initSucc() {
        // Setting the state first lets the replayed loginSDK below pass its isInited check instead
        // of going back into init.
        state = SDKState.StateInited;
        TWSDK.getInstance().onResultByChannel(
                1, "init success");
        Log.i("tanwan", "init success");
        if (loginAfterInit) {
            loginAfterInit = false;
            loginSDK();
        }
    }

    protected void initFail() {
        TWSDK.getInstance().onResultByChannel(2,
                "init fail");
        Log.i("tanwan", "init fail");
    }

    protected void paySucc() {
        TWSDK.getInstance().onResultByChannel(
                10, "pay success");
    }

    protected void payFail() {
        TWSDK.getInstance().onResultByChannel(11,
                "pay fail");
    }

    protected void payCancel() {
        TWSDK.getInstance().onResultByChannel(33,
                "pay cancel");
    }

    protected void loginSucc() {
        // Only records the state; reporting the login result to TWSDK is left to the subclass.
        state = SDKState.StateLogined;
    }


    protected void exitSucc() {
        TWSDK.getInstance().onResultByChannel(34,
                "exit success");
    }


    // -----------------------------------------------------------工具方法-----------------------------------------------------------------------

    protected String getThirdLoginParam(String openid, String access_token) {

        // Any exception while filling the object is swallowed, so the returned JSON can lack the
        // later keys, down to "{}" if the first put fails.
        JSONObject obj = new JSONObject();
        try {
            obj.put("openid", openid);// 渠道userid
            obj.put("access_token", access_token);// 渠道token

            obj.put("uuid", Util.getDeviceParams(TWSDK.getInstance().getContext()));
            obj.put("agent_id", CommonFunctionUtils.getAgentId(TWSDK.getInstance().getContext()));
            obj.put("site_id", CommonFunctionUtils.getSiteId(TWSDK.getInstance().getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private boolean isInited() {
        // StateLogin and StateLogined also count as initialised because their ordinals are higher.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }


}

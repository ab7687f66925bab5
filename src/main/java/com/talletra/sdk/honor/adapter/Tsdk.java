/*
 * Adapts the GCJointSdk game-center and purchase library to BaseChannelSdk. initChannelSDK builds
 * AppParams from the appid and cpid read by getParams. Its success payload carries the login
 * token, so both init and login end in loginVerify. loginVerify stores the user id, sets the age
 * on TwConnectSDK's authentication bean and passes a JSON login parameter to TWSDK. Payment
 * launches the pay flow and maps its outcome to paySucc, payFail or payCancel. One error code
 * instead lists owned purchases and posts each purchase token to a server for redelivery, using
 * the mUserId stored at login.
 */
package com.talletra.sdk.honor.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.gamecenter.fallback.init.AntiAddictionCallback;
import com.hihonor.gamecenter.gcjointsdk.APICallback;
import com.hihonor.gamecenter.gcjointsdk.ExitCallback;
import com.hihonor.gamecenter.gcjointsdk.model.UserGameInfoParam;
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams;
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.hihonor.iap.framework.data.ApiException;
import com.hihonor.iap.sdk.IapClient;
import com.hihonor.iap.sdk.bean.OwnedPurchasesReq;
import com.hihonor.iap.sdk.bean.OwnedPurchasesResult;
import com.hihonor.iap.sdk.bean.ProductOrderIntentWithPriceReq;
import com.hihonor.iap.sdk.bean.PurchaseProductInfo;
import com.hihonor.iap.sdk.bean.PurchaseResultInfo;
import com.hihonor.iap.sdk.tasks.OnFailureListener;
import com.hihonor.iap.sdk.tasks.OnSuccessListener;
import com.tanwan.game.sdk.TWPayParams;
import com.tanwan.game.sdk.TWSDK;
import com.tanwan.game.sdk.TWSDKParams;
import com.tanwan.game.sdk.TWUserExtraData;
import com.tanwan.game.sdk.connect.TwConnectSDK;
import com.tanwan.gamesdk.net.http.CommomCallBack;
import com.tanwan.gamesdk.net.http.TwHttpRequest;
import com.tanwan.gamesdk.net.http.TwHttpUtils;
import com.tanwan.gamesdk.statistics.util.ToastUtils;
import com.tanwan.gamesdk.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Tsdk extends BaseChannelSdk {

    /**
     * Created lazily by getInstance; the private constructor keeps this the only instance.
     */
    private static Tsdk mInstance = null;
    private String mAppId;
    private String mCpId;
    private String mUserId;
    private final int REQUEST_CODE_PAY = 10001;

    private boolean mChannelInitSuccess = false;

    private Tsdk() {

    }

    public static Tsdk getInstance() {
        if (mInstance == null) {
            mInstance = new Tsdk();
        }
        return mInstance;
    }


    @Override
    public void getParams(TWSDKParams params) {
        // These values feed initChannelSDK, so getParams must run before init or login.
        mAppId = params.getString("appid");
        mCpId = params.getString("cpid");
        Log.e("tanwan", "channel mAppId = " + mAppId);
        Log.e("tanwan", "channel mCpId = " + mCpId);
    }

    @Override
    public void init() {
        Log.i("tanwan", "s init sdk");
        try {
            initChannelSDK();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // initSucc runs as soon as initChannelSDK returns or throws, without waiting for the
        // GCJointSdk callback, so a deferred login is replayed at once.
        initSucc();

    }


    private void initChannelSDK() {
        AppParams appParams = new AppParams.Builder().setAppId(mAppId)
                .setCpId(mCpId).setAntiAddictionCallback(new AntiAddictionCallback() {
                    @Override
                    public void onExit() {
                        // When the anti-addiction callback fires, the activity's task stack is
                        // finished if a context exists and the process is ended with System.exit.
                        if (TWSDK.getInstance().getContext() != null) {
                            TWSDK.getInstance().getContext().finishAffinity();
                        }
                        System.exit(0);
                    }
                }).build();

        GCJointSdk.init(appParams, new APICallback() {
            @Override
            public void onSuccess(String s) {
                mChannelInitSuccess = true;
                // 结果中包含登录 token，不写入日志
                Log.e("tanwan", "渠道init success");
                // The success payload is the login result, so login completes here rather than in
                // login().
                loginVerify(s);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.e("tanwan", "渠道init失败 = " + i + "   " + s);
                // Only reports the failure; the state already set by initSucc is left as it is.
                initFail();

            }
        });
    }

    private void loginVerify(String s){
        try {
            // Expects token, openid and isAdult keys. If one is missing, getString throws and the
            // catch swallows it, so neither onLoginResult nor loginSucc runs.
            JSONObject json = new JSONObject(s);
            String token = json.getString("token");
            mUserId = json.getString("openid");
            String isAdult = json.getString("isAdult");
            // Only the exact string "true" gives age 18; any other value, for example "false" or
            // "TRUE", gives age 8. Both branches set code 1.
            if("true".equals(isAdult)){
                TwConnectSDK.getInstance().getAuthenticationBean().setAge(18);
                TwConnectSDK.getInstance().getAuthenticationBean().setCode(1);
            }else{
                TwConnectSDK.getInstance().getAuthenticationBean().setAge(8);
                TwConnectSDK.getInstance().getAuthenticationBean().setCode(1);
            }

            String sdkResult = getThirdLoginParam(mUserId, token);
            TWSDK.getInstance().onLoginResult(sdkResult,"");
            // loginSucc follows onLoginResult, so isLogined still reads false while TWSDK handles
            // the result.
            loginSucc();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login() {
        Log.i("tanwan", "s login sdk");

        // Login re-runs the channel init, whose success callback performs the login verification.
        initChannelSDK();
    }

    @Override
    public void pay(TWPayParams twparams) {
        Log.i("tanwan", "twparams" + twparams.getOrderID());
        checkIapUsable(twparams);
    }


    private void checkIapUsable(final TWPayParams twparams) {
        iapPay(twparams);
    }

    private void iapPay(TWPayParams twparams) {
        ProductOrderIntentWithPriceReq productOrderIntentWithPriceReq = new ProductOrderIntentWithPriceReq();
        productOrderIntentWithPriceReq.setProductType(0);
        productOrderIntentWithPriceReq.setProductId(twparams.getProductId());
        productOrderIntentWithPriceReq.setProductName(twparams.getProductName());
        productOrderIntentWithPriceReq.setCurrency("CNY");
        // The price is converted to cents for the CNY request and truncated by the cast: 6.5
        // becomes 650 and 0.129 becomes 12.
        productOrderIntentWithPriceReq.setPrice((long) (twparams.getPrice() * 100));
        productOrderIntentWithPriceReq.setProductDesc(twparams.getProductDesc());
        // The order id is sent as both the business order number and the developer payload, tying
        // the channel purchase to the TWSDK order.
        productOrderIntentWithPriceReq.setBizOrderNo(twparams.getOrderID());
        productOrderIntentWithPriceReq.setDeveloperPayload(twparams.getOrderID());
        GCJointSdk.launchPayFlow(TWSDK.getInstance().getContext(), productOrderIntentWithPriceReq, new IapClient.QuickPayCallback() {
            @Override
            public void onSuccess(PurchaseResultInfo purchaseResultInfo, PurchaseProductInfo purchaseProductInfo) {
                // A null product info or any purchase state other than 0 is reported as a failure.
                if (purchaseProductInfo != null && purchaseProductInfo.getPurchaseState() == 0) {
                    paySucc();
                } else {
                    payFail();
                }
            }

            @Override
            public void onFail(ApiException e) {
                payErrorHandle(e.getErrorCode(), e.getMessage());
            }
        });
    }

    private void consumeGoods(String purchaseToken){
        try {
                JSONObject object = new JSONObject();
                object.put("purchaseToken", purchaseToken);
            // Posts the purchase token as extension JSON together with the logged-in openid. Both
            // callbacks are empty, so the outcome is neither reported nor retried here.
            TwHttpUtils.getInstance().postV2().url("https://sdkapi.gameplatform.example/v2022/ly/sy_pay_callback").setEncrypt(true)
                    .addParams("openid",mUserId)
                    .addParams("extension", object.toString()).build().execute(new CommomCallBack() {
                @Override
                public void onSucceed(String t, String responseId, TwHttpRequest request) {
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkNoConsumeGoods(){
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setProductType(0);
        // Asks for product type 0 with no continuation token, and only the one returned result is
        // processed.
        ownedPurchasesReq.setContinuationToken(null);
        // 获取未处理的商品
        GCJointSdk.obtainOwnedPurchases(ownedPurchasesReq)
                .addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        result.getSigList();
                        List<String> purchaseStrList = result.getPurchaseList();
                        if (purchaseStrList!= null && purchaseStrList.size()>0){
                            for (int i=0; i<purchaseStrList.size();i++){
                                String purchaseStr = purchaseStrList.get(i);
                                // Each entry is a JSON string parsed into PurchaseProductInfo.
                                // Entries that parse to null are skipped; the rest have their
                                // token posted through consumeGoods.
                                PurchaseProductInfo purchasesInfo = JsonUtils.fromJson(purchaseStr, PurchaseProductInfo.class);
                                if (purchasesInfo!=null){
                                    consumeGoods(purchasesInfo.getPurchaseToken());//补发商品
                                }
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Query failures are ignored; the check runs again on the next 10406 pay error
                    // or type-3 extra data.
                    @Override
                    public void onFailure(ApiException e) {

                    }
                });


    }

    private void payErrorHandle(int errorCode, String errorMessage) {
        Log.e("tanwan", "渠道支付失败 errorCode = " + errorCode + "  errorMessage = " + errorMessage);
        // Code 10406 shows a toast and starts the owned-purchase check, and 10407 only shows a
        // toast, so neither reports a pay result. 800010 reports a cancel and every other code a
        // failure.
        switch (errorCode) {
            case 10406:
                ToastUtils.toastShow(TWSDK.getInstance().getContext(), "历史订单检测中，请稍后再试");
                checkNoConsumeGoods();
                break;
            case 10407:
                ToastUtils.toastShow(TWSDK.getInstance().getContext(), "商品ID错误");
                break;
            case 800010:
                payCancel();
                break;
            default:
                payFail();
                break;
        }
    }

    @Override
    public void logout() {
        Log.i("tanwan", "s logout sdk");
        logoutSucc();
    }

    @Override
    public void exit() {
        Log.i("tanwan", "exit sdk");
        GCJointSdk.exit(TWSDK.getInstance().getContext(), new ExitCallback() {
            @Override
            public void onExit(int type) {
                // Type 1 falls through to type 3, so both finish the activity stack and end the
                // process; any other type leaves the game running.
                switch (type) {
                    case 1:

                    case 3:

                        TWSDK.getInstance().getContext().finishAffinity();
                        System.exit(0);
                        break;
                }
            }
        });
    }

    public void submitExtraData(TWUserExtraData twextraData) {
        // Extra data of type 3 triggers the owned-purchase check before the role data is reported.
        if (twextraData.getDataType() == 3) {
            // 补发未处理的商品
            checkNoConsumeGoods();
        }
        HashMap<String, String> ext = new HashMap<>();
        ext.put("combatValue", "" + twextraData.getPower());
        // A null or empty role level becomes 0. A non-numeric one makes Integer.parseInt throw
        // NumberFormatException out of this method, so nothing is reported. Power is sent as a
        // string under combatValue.
        UserGameInfoParam userGameInfoParam = new UserGameInfoParam(twextraData.getRoleID(), twextraData.getRoleName(),
                TextUtils.isEmpty(twextraData.getRoleLevel()) ? 0 : Integer.parseInt(twextraData.getRoleLevel()),
                twextraData.getServerID(), twextraData.getServerName(), "0", ext);
        // Both callbacks are empty, so the report's outcome is ignored.
        GCJointSdk.reportUserGameInfoData(userGameInfoParam, new APICallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }
}

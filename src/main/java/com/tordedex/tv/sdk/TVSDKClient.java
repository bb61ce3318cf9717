/*
 * Exposes the game-facing SDK calls (init, login, pay, order query and close), which all work
 * through static state on NetHander and hand platform work to IxteVikClient. init must run first,
 * since it stores the activity, game keys and platform ids and creates the NetHander.netHander
 * instance the other calls use. login fetches configuration, may launch PayActivity and wait for
 * it, then starts the logo activity and heartbeat. pay maps the game's product id to platform
 * product data, registers the order, starts payment and returns the outcome as a string.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;
import com.tordedex.tv.sdk.utils.Utils;
import com.ixtevik.sdk.IxteVikClient;
import com.ixtevik.sdk.PayActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSDKClient {
    /**
     * Blocks the calling thread when the first character of the "payList" config is '1' and bossId
     * is "522": PayActivity is launched and the loop polls every 100 ms until PayActivity sets
     * isShowPayLogoEnd.
     */
    public void login() {
        NetHander.netHander.login();
        NetHander.netHander.get3rdConfig();

        String get = IxteVikClient.getConfigs("payList", NetHander.activity);
        char[] list = get.toCharArray();
        System.out.println("list[0]"+list[0]);
        if(list[0] == '1'){
            if(NetHander.bossId.equals("522")) {
                PayActivity.isShowLogoBeforeGame = true;
                // The end flag is cleared before the activity starts, so the wait loop below can
                // only exit once PayActivity sets it again.
                PayActivity.isShowPayLogoEnd = false;
                PayActivity.isPay = false;
                Intent intent = new Intent(NetHander.activity, PayActivity.class);
                // REORDER_TO_FRONT brings an already running PayActivity to the front instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                NetHander.activity.startActivity(intent);
                while (!PayActivity.isShowPayLogoEnd) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                PayActivity.isShowLogoBeforeGame = false;
            }
        }

        NetHander.intent = new Intent(NetHander.activity, TVSDKShowActivity.class);
        NetHander.showLogo();
        NetHander.startHeartBeat();
        NetHander.sleep(100);
    }

    //查询未完成订单的状态
    public String getUnfinshOrders() {
        // Returns "" unless the platform reply is a non-empty JSON array; that array text is
        // passed to getOrderStatus and its answer returned. A reply that is not an array is
        // printed and also gives "".
        String ret="";
        // Only the first entry of the cpId and gameId arrays is used.
        String get = IxteVikClient.getUnfinshOrders(NetHander.activity, NetHander.threeRdCpId[0], NetHander.threeRdGameId[0]);
        System.out.println("getUnfinshOrders:"+get);
        if(get!=null&&!get.equals("")){
            try {
                int num = new JSONArray(get).length();
                if(num>0){
                    ret =NetHander.netHander.getOrderStatus(get);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Success returns the startPay text unchanged; each failure returns JSON with payResult
     * "false" and a payResultInfo reason, except a JSONException, which gives plain text starting
     * "pay Exception". The payInfo values are copied onto NetHander statics and stay there for
     * later calls.
     */
    public String pay(HashMap<String, String> payInfo) {
        String ret = "";

        NetHander.productId = payInfo.get("productId");
        NetHander.notifyUrl = payInfo.get("notifyUrl");
        NetHander.gameExtend = payInfo.get("gameExtend");
        NetHander.orderCode = payInfo.get("orderCode");
        NetHander.userId = payInfo.get("userId");
        //根据productId获取价格ID和订单信息
        System.out.println("productId:" + NetHander.productId);
        // Linear search of productIdList; the found index selects the same slot in the four
        // parallel lists, e.g. a match at position 2 takes threeRdProductIdList[2],
        // threeRdpriceList[2], productNameList[2] and productInfoList[2]. When nothing matches,
        // index stays -1 and the previous product's values remain on NetHander.
        int index = -1;
        for (int i = 0; i < NetHander.productIdList.length; i++) {
            if (NetHander.productId.equals(NetHander.productIdList[i])) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            NetHander.threeRdProductId = NetHander.threeRdProductIdList[index];
            NetHander.threeRdprice = NetHander.threeRdpriceList[index];
            NetHander.productName = NetHander.productNameList[index];
            NetHander.productInfo = NetHander.productInfoList[index];
        } else {
            System.out.println("get product index is null");
        }
        JSONObject jo = new JSONObject();
        HashMap<String, String> heyouxiUse = new HashMap<String, String>();
        heyouxiUse.put("gameName", NetHander.gameName);
        heyouxiUse.put("productName", NetHander.productName);
        heyouxiUse.put("threeRdProductId", NetHander.threeRdProductId);
        // 合作平台的订单号
        heyouxiUse.put("threeRdOrderCode",NetHander.threeRdOrderCode);
        //产品索引
        heyouxiUse.put("productIndex", index+"");
        // The order must be registered with topupOrder() before startPay(); if that fails, the
        // platform pay screen is never opened.
        if (NetHander.netHander.topupOrder()) {
            //进行支付
            ret = IxteVikClient.startPay(NetHander.activity,
                    NetHander.threeRdOrderCode, NetHander.threeRdprice,
                    NetHander.bossId, NetHander.sdkNotifyUrl,
                    NetHander.productInfo, NetHander.threeRdCpId[0],
                    NetHander.threeRdGameId[0], NetHander.userId,
                    heyouxiUse, NetHander.gameExtend
            );

            // 重置订单号
            NetHander.threeRdReturnOrderCode = "";
            String info = "";
            try {
                JSONObject json = new JSONObject(ret);
                // getString throws JSONException when payResult is absent, which ends in the catch
                // below.
                NetHander.threeRdReturnPayResult = json
                        .getString("payResult");
                // 判断支付结果
                if (NetHander.threeRdReturnPayResult.equals("true")) {
                    String payResultInfo = json.getString("payResultInfo");
                    // An empty payResultInfo is stored as the text "return null".
                    if (payResultInfo == null
                            || payResultInfo.equals("")) {
                        info = "return null";
                    } else {
                        info = payResultInfo;
                    }
                    NetHander.threeRdReturnPayInfo = info;
                } else {
                    // Any payResult other than "true" is turned into a failure JSON carrying the
                    // raw value, e.g. "startPay:false".
                    info = "startPay:" + NetHander.threeRdReturnPayResult;
                    JSONObject joRe = new JSONObject();
                    joRe.put("payResult", "false");
                    joRe.put("payResultInfo", info);
                    ret = joRe.toString();
                }
                // A reported success is confirmed through topupResult(); if that fails, the
                // success text is dropped and a failure JSON with "topupResult false" is returned
                // instead.
                if (NetHander.threeRdReturnPayResult.equals("true"))
                    if (!NetHander.netHander.topupResult()) {
                        info = "topupResult false";
                        JSONObject joRe = new JSONObject();
                        joRe.put("payResult", "false");
                        joRe.put("payResultInfo", info);
                        ret = joRe.toString();
                    }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = "pay Exception" + e.toString();
            }
        } else {
            try {
                jo.put("payResult", "false");
                jo.put("payResultInfo", "toupOrder false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ret = jo.toString();
        }
        return ret;
    }

    /**
     * Finishes PayActivity when it still holds an activity reference, then logs out through
     * NetHander.
     */
    public void close() {
        if (PayActivity.activity != null){
            PayActivity.activity.finish();
        }
        NetHander.netHander.logOut();
    }

    /**
     * Builds a new seven-element array on each call, so a caller changing it affects no other
     * caller.
     */
    public static int[] getKeyCodes() {
        return new int[]{96, 96, 96, 96, 96, 96, 96};
    }

    //初始化
    public String init(HashMap<String, String> gameInfo, Activity activity) {
        // Must run before login, pay, getUnfinshOrders and close, which all call the NetHander
        // instance created below. Returns JSON with userId, bossId and a fixed maxPrice of "1000".
        NetHander.activity = activity;
        NetHander.key = gameInfo.get("key");
        NetHander.cpId = gameInfo.get("cpId");
        NetHander.gameId = gameInfo.get("gameId");
        NetHander.gameVersion = NetHander.getVersionName();
        NetHander.deviceId = gameInfo.get("deviceId");
        NetHander.userId = gameInfo.get("userId");
        // platformId and paywayId both come from the same net config properties, which are loaded
        // once per read.
        NetHander.bossId = Utils.getNetConfigProperties(NetHander.activity).getProperty("platformId");
        NetHander.payWay = Utils.getNetConfigProperties(NetHander.activity).getProperty("paywayId");
        NetHander.threeRdUserId = "";
        NetHander.netHander = new com.tordedex.tv.sdk.utils.NetHander(NetHander.key);
        //获取本地的sdkuserId
        NetHander.sdkUserId = NetHander.rms.getString("tvsdk" + NetHander.cpId + NetHander.gameId, 0);
        System.out.println("sdkUserId:" + NetHander.sdkUserId);
        //如果没有sdkuserId，生成一个
        if (NetHander.sdkUserId == null || NetHander.sdkUserId.equals("")) {
            NetHander.sdkUserId = "";
            // Without a cached id, the md5s hash of the MAC address becomes the id,
            // getUserIdFromServer is then called, and the id is stored only if sdkUserId is
            // non-empty afterwards.
            String mac = NetHander.getLocalMacAddressFromBusybox();
            NetHander.sdkUserId = NetHander.md5s(mac);
            NetHander.netHander.getUserIdFromServer();
            if (NetHander.sdkUserId == null
                    || NetHander.sdkUserId.equals("")) {

            } else {
                NetHander.rms.put("tvsdk" + NetHander.cpId + NetHander.gameId, NetHander.sdkUserId, 0);
            }
        }
        // A game that passes no userId falls back to the SDK user id.
        if(NetHander.userId == null || NetHander.userId.equals("")){
            NetHander.userId = NetHander.sdkUserId;
        }
        JSONObject jo = new JSONObject();
        try {
            // The returned userId is always the SDK id, even when the game supplied its own.
            jo.put("userId", NetHander.sdkUserId);
            jo.put("bossId", NetHander.bossId);

            jo.put("maxPrice", "1000");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // IxteVikClient.init runs last, after the returned JSON is built.
        IxteVikClient.init(activity);
        return jo.toString();
    }
    /**
     * Lifecycle hook with an empty body.
     */
    public static void onResume(Activity context) {

    }

    public static void onPause(Activity context) {

    }
}

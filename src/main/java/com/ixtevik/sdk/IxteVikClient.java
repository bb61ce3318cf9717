/*
 * Runs one payment at a time through static state: startPay copies the order details into static
 * fields, and startToPay opens TordedexActivity, blocks the calling thread until the pay flow
 * raises both end flags, then returns the outcome as a JSON string. Unfinished order codes are
 * kept as one JSON array in record 0 of the shared RmsAdapter store, under a key built from "sdk",
 * the CP id and the game id. addOrder and deleteOrder edit that list using the ids left by the
 * last startPay, and getUnfinshOrders checks each entry over the network. A second startPay
 * overwrites every field of the first.
 */
package com.ixtevik.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tordedex.tv.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxteVikClient {
    /**
     * Shared store instance; every order-list read and write in this class goes through record 0
     * of it.
     */
    private static RmsAdapter sdkRms = RmsAdapter.getInstance();

    protected static String orderCode_ = "";//订单号
    protected static int price_ = 0;//价格
    protected static String bossId_ = "";//计费点
    protected static String notifyUrl_ = "";//回调
    protected static String productInfo_ = "";//产品信息
    protected static String cpId_ = "";//CPID
    protected static String gameId_ = "";//游戏ID
    protected static String userId_ = "";//用户ID
    protected static String gameName_ = "";//游戏名字
    protected static String productName_ = "";// 计费点计费名称
    protected static String threeRdProductId_ = "";//计费点编号
    protected static String productIndex_ = "";//计费点次序
    protected static String gameExtend;
    /**
     * Cleared at the start of each wait and set by close(); the wait in sleep ends only when this
     * and PayActivity.isEnd are both true.
     */
    protected static boolean isPayEnd = false;
    /**
     * Reset to false before each payment and read only after the wait returns, so the pay screens
     * have to set it and resultInfo before the wait ends.
     */
    protected static boolean isPayOk = false;

    protected static String resultInfo = "";

    /**
     * Set by init, by getUnfinshOrders, or by startPay when still null; nothing else in this class
     * reads it.
     */
    protected static Activity rmsActivity;
    //iapstartpay
    protected static String startToPay(Activity activity) {

        isPayOk = false;
        resultInfo = "";
        // A full order list (20 unfinished orders) shows NextScreen instead of the pay screens.
        String current = getCurrentOrders(cpId_, gameId_);
        // Counts entries by splitting the stored JSON array text on commas, so a list of 20
        // comma-free codes gives 20 pieces; a missing list gives null and skips the check.
        if (current != null && current.split(",").length >= 20) {
            showNext(activity);
        } else {
        // Set before startActivity because the intent carries no extras, so this static is the
        // only hint of which screen to show.
        TordedexActivity.stage = TordedexActivity.STAGE_PAY;
        Intent intent = new Intent(activity, TordedexActivity.class);
        activity.startActivity(intent);
        // Blocks this thread until the pay flow raises both end flags.
        sleep(100);
        }
        // Result shape is {"payResult":"true" or "false","payResultInfo":resultInfo}; a
        // JSONException is only printed and the object is returned as filled so far.
        JSONObject jo = new JSONObject();

        try {
            jo.put("payResult", isPayOk ? "true" : "false");
            jo.put("payResultInfo", resultInfo);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return jo.toString();
    }

    /**
     * Always reads record 0, since RmsAdapter.getString skips the stored key; returns null when
     * the store has no records.
     */
    protected static String getCurrentOrders(String cpId, String gameId) {
        return sdkRms.getString("sdk" + cpId + gameId, 0);
    }

    /**
     * Rebuilds the list without every entry equal to order, so duplicates all go. A missing or
     * empty list is left untouched, and a parse error leaves the record unchanged.
     */
    protected static void deleteOrder(String order) {
        String current = sdkRms.getString("sdk" + cpId_ + gameId_ , 0);
        if (current != null && !current.equals("")) {
            try {
                JSONArray ja = new JSONArray(current);
                Vector<String> cur = new Vector<String>();
                for (int i = 0; i < ja.length(); i++) {
                    if (!ja.getString(i).equals(order)) {
                        cur.addElement(ja.getString(i));
                    }
                }
                JSONArray ja1 = new JSONArray();
                for (int i = 0; i < cur.size(); i++) {
                    ja1.put(cur.elementAt(i));
                }
                sdkRms.put("sdk" + cpId_ + gameId_, ja1.toString(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends order unless it is already listed, capping the list at 20: at 20 entries the oldest,
     * at index 0, is dropped first, so adding X to [A..T] stores [B..T, X]. A missing or empty
     * record starts a new array.
     */
    protected static void addOrder(String order) {
        String current = sdkRms.getString("sdk" + cpId_ + gameId_  , 0);
        JSONArray jo = null;
        if (current != null && !current.equals("")) {
            try {
                jo = new JSONArray(current);
                for (int i = 0; i < jo.length(); i++) {
                    if (jo.getString(i).equals(order)) {
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jo = new JSONArray();
        }

        if (jo.length() >= 20) {
            Vector<String> vec = new Vector<String>();
            for (int i = 0; i < jo.length(); i++) {
                try {
                    vec.addElement(jo.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            vec.removeElementAt(0);
            vec.addElement(order);
            JSONArray ja = new JSONArray();
            for (int i = 0; i < vec.size(); i++) {
                ja.put(vec.elementAt(i));
            }
            sdkRms.put("sdk" + cpId_ + gameId_, ja.toString(), 0);
            return;
        }


        jo.put(order);
        sdkRms.put("sdk" + cpId_ + gameId_ , jo.toString(), 0);
    }

    protected static void showNext(Activity activity) {
        TordedexActivity.stage = TordedexActivity.STAGE_NEXT;
        Intent intent = new Intent(activity, TordedexActivity.class);
        activity.startActivity(intent);
        sleep(100);
    }

    //查询订单结果
    public static boolean getOrderResult(String order) {
        // getUnfinshOrders keeps exactly the codes for which this returns true.
        return new NetHander().getOrderResult(order);
    }

    /**
     * Returns null when the key is absent from the loaded properties, as Properties.getProperty
     * does.
     */
    public static String getConfigs(String key, Activity activity) {
        return Utils.getNetConfigProperties(activity).getProperty(key);
    }

    /**
     * Returns a JSON array of the stored codes whose getOrderResult is true, making one network
     * check per code in stored order; for example, stored ["a","b"] with only "b" true returns
     * ["b"]. Returns "[]" when nothing is stored.
     */
    public static String getUnfinshOrders(Activity activity, String cpId, String gameId) {
        rmsActivity = activity;
        JSONArray jo = new JSONArray();
        String current = getCurrentOrders(cpId, gameId);
        if (current != null && !current.equals("")) {
            try {
                JSONArray ja = new JSONArray(current);
                for (int i = 0; i < ja.length(); i++) {//is exist
                    boolean is = getOrderResult(ja.getString(i));
                    if (is) {
                        jo.put(ja.getString(i));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, deleting the whole store, so codes that failed the
            // check are dropped as well.
            sdkRms.removeAll();
        }

        return jo.toString();
    }

    //等待支付流程结束
    protected static void sleep(long time) {
        // Both flags are cleared before polling, so an end signal raised before this call does not
        // count; the loop then checks every 100 ms.
        isPayEnd = false;
        PayActivity.isEnd = false;
        while (!isPayEnd||!PayActivity.isEnd) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * info must hold gameName, productName, threeRdProductId and a numeric productIndex.
     * productIndex is stored one-based, so "0" becomes "1"; a missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException before any screen opens.
     */
    public static String startPay(final Activity activity, String orderCode, int price, String bossId, String notifyUrl, String productInfo, String cpId, String gameId, String userId, HashMap<String, String>info,String extend) {

        if(rmsActivity==null){
            rmsActivity = activity;
        }
        // Clears the exit flag left set by an earlier close().
        TordedexView.isExit = false;


        isPayEnd = false;

        orderCode_ = orderCode;
        price_ = price;
        bossId_ = bossId;
        notifyUrl_ = notifyUrl;
        gameExtend = extend;
        productInfo_ = productInfo;
        cpId_ = cpId;
        gameId_ = gameId;
        gameName_ = info.get("gameName");
        productName_ = info.get("productName");
        threeRdProductId_ =info.get("threeRdProductId");
        productIndex_ = "" + (Integer.parseInt(info.get("productIndex")) + 1);
        userId_ = userId;
        return startToPay(activity);
    }


    public static void init(Activity activity) {
        rmsActivity = activity;
    }

    /**
     * Sets only one of the two flags the wait in sleep needs; PayActivity.isEnd must also be true.
     */
    protected static void close() {
        TordedexView.isExit = true;
        isPayEnd = true;
    }
}

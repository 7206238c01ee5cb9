package com.quadania.bob.pay;

import android.content.Context;
import android.content.Intent;

import com.quadania.bob.UnityPlayerActivity;

public class PayHandler {

    private UnityPlayerActivity unityActivity;

    public void onCreate(Context context, UnityPlayerActivity activity) {
        //如果没有需要调用支付SDK的地方，则这里就直接置为该值了
        unityActivity = activity;
    }

    public void onResume() {
        //支付SDK可能需要在这里干的活
    }

    private void startPay(int price, String payOrderId,  String gamePrivateOrderId,  String buyCount, String serverId, String roleId, String roleName, String roleLevel, String extraInfo) {
        // do startPay
    }

    public void onPause() {
        //支付SDK可能需要在这里干的活
    }

    public void onDestroy() {
        //支付SDK可能需要在这里干的活
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付SDK可能需要在这里干的活
    }

    public void ChannelBuyMoney(String data, String extraInfo) {
        // data holds '|'-separated fields: price, pay order id, game order id, buy count, server
        // id, role id, role name, role level. Example: "600|p1|g1|1|s1|r1|name|10" gives price
        // 600. Fewer than 8 fields is ignored, extra fields are dropped, and a non-integer price
        // throws NumberFormatException.
        String[] items = data.split("\\|");
        if (items.length >= 8) {
            startPay(Integer.parseInt(items[0]), items[1], items[2], items[3], items[4], items[5], items[6], items[7], extraInfo);
        }
    }

    public void SendPayResult(String result) {
        // Stays null until onCreate runs; until then results are dropped.
        if (unityActivity != null) {
            unityActivity.SendPayResult(result);
        }
    }
}

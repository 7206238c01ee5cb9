package com.quadania.mobileappsdk.datasdk.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class GADCSim extends GADCIData {
    TelephonyManager tManager;

    public GADCSim(Context context) {
        super(context);
        tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public GADCHashMap build() {
        int sdkInt = Build.VERSION.SDK_INT;
        dataMap.clear();
        int simState = tManager.getSimState();
        int hasSim = simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN ? 1 : 0;
        GADCLog.d("hasSim: " + hasSim);
        dataMap.put("has_sim", hasSim);
        //get sim slot count
        int simSlotCount = -1;
        if (sdkInt >= Build.VERSION_CODES.M) {
            simSlotCount = tManager.getPhoneCount();
        } else {
            Class clz = tManager.getClass();
            try {
                //hidden method, looked up by reflection
                Method getSimCount = clz.getMethod("getSimCount");
                getSimCount.setAccessible(true);
                simSlotCount = (int) getSimCount.invoke(tManager);
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
        if (simSlotCount > 0) {
            dataMap.put("sim_slot_count", simSlotCount);
        }
        //get sim info
        List<SubscriptionInfo> subscriptionInfos = null;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
            } catch (Throwable e) {

            }
        } else {
            try {
                //older API or no permission: use the hidden method by reflection
                Class clz = Class.forName("android.telephony.SubscriptionManager");
                Constructor constructor = clz.getDeclaredConstructor(Context.class);
                SubscriptionManager subscriptionManager = (SubscriptionManager) constructor.newInstance(context);
                Method getAllSubInfoList = clz.getMethod("getAllSubscriptionInfoList");
                getAllSubInfoList.setAccessible(true);
                subscriptionInfos = (List<SubscriptionInfo>) getAllSubInfoList.invoke(subscriptionManager);
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            }
        }
        if (subscriptionInfos != null) {
            dataMap.put("sim_count", subscriptionInfos.size());
            StringBuilder sbSimCountryIso = new StringBuilder();
            StringBuilder sbSimOperate = new StringBuilder();
            StringBuilder sbSimSerialNum = new StringBuilder();
            StringBuilder sbSimImei = new StringBuilder();
            for (int i = 0; i < subscriptionInfos.size(); i++) {
                Class clz = tManager.getClass();
                int subId = subscriptionInfos.get(i).getSubscriptionId();
                try {
                    Method getSimCountryIso = clz.getMethod("getSimCountryIso", new Class[]{int.class});
                    getSimCountryIso.setAccessible(true);
                    sbSimCountryIso.append((String) getSimCountryIso.invoke(tManager, subId)).append(",");
                } catch (Throwable e) {
                }
                if (sbSimCountryIso.length() >= 1) {
                    dataMap.put("sim_country_iso", sbSimCountryIso.toString().substring(0, sbSimCountryIso.length() - 1));
                }
                try {
                    Method getSimOperatorNumeric = clz.getMethod("getSimOperatorNumeric", new Class[]{int.class});
                    getSimOperatorNumeric.setAccessible(true);
                    sbSimOperate.append((String) getSimOperatorNumeric.invoke(tManager, subId)).append(",");
                } catch (Throwable e) {
                }
                if (sbSimOperate.length() >= 1) {
                    dataMap.put("sim_operate_id", sbSimOperate.toString().substring(0, sbSimOperate.length() - 1));
                }
                try {
                    Method getSimSerialNumber = clz.getMethod("getSimSerialNumber", new Class[]{int.class});
                    getSimSerialNumber.setAccessible(true);
                    sbSimSerialNum.append((String) getSimSerialNumber.invoke(tManager, subId)).append(",");
                } catch (Throwable e) {
                }
                if (sbSimSerialNum.length() >= 1) {
                    dataMap.put("sim_serial", sbSimSerialNum.toString().substring(0, sbSimSerialNum.length() - 1));
                }
                try {
                    Method getImei = clz.getMethod("getImei", new Class[]{int.class});
                    getImei.setAccessible(true);
                    sbSimImei.append((String) getImei.invoke(tManager, i)).append(",");
                } catch (Throwable e) {
                }
            }
            dataMap.put("imei_arrays", sbSimImei.length() >= 1 ? sbSimImei.substring(0, sbSimImei.length() - 1) : "");
        }
        //sim imei and serial
        try {
            if (!dataMap.containsKey("imei")) {
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    Log.d("gadc", "build: m_gloable ");
                    dataMap.put("imei", GADCAppUnid.m_globalImei);
                }
            }
            if (!dataMap.containsKey("sim_serial")) {
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    dataMap.put("sim_serial", tManager.getSimSerialNumber());
                }
            }
        } catch (Throwable e) {
            Log.i("gadc", "sim imei error" + e.getMessage());
        }
        //sim operate id and country iso
        try {
            if (!dataMap.containsKey("sim_operate_id")) {
                dataMap.put("sim_operate_id", tManager.getSimOperator());
            }
            if (!dataMap.containsKey("sim_country_iso")) {
                dataMap.put("sim_country_iso", tManager.getSimCountryIso());
            }
        } catch (Throwable e) {
            Log.i("gadc", "sim imei error" + e.getMessage());
        }
        if (!dataMap.containsKey("sim_count")) {
            if (hasSim == 1) {
                dataMap.put("sim_count", 1);
            }
        }
        if (!dataMap.containsKey("sim_slot_count")) {
            dataMap.put("sim_slot_count", 1);
        }
        return dataMap;
    }
}

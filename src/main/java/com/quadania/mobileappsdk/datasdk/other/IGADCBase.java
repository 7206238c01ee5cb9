/*
 * Holds the SDK's global config and the one active IGADCBase. newInstance reads
 * gadcsdk_config.properties from the app assets into mInstanceConfigInfo. If no instance exists
 * yet, it creates one by reflection from the class named in config.sdk.class. getInstance only
 * reads that instance, so it returns null until newInstance has succeeded. The lifecycle and event
 * methods here do nothing.
 */
package com.quadania.mobileappsdk.datasdk.other;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.ReflectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IGADCBase {

    public static GADCConfigInfo mInstanceConfigInfo;
    /**
     * volatile so the double-checked read in getInstance sees an instance published by another
     * thread.
     */
    static volatile IGADCBase mInstanceLib;

    public static IGADCBase getInstance() {
        IGADCBase instance = mInstanceLib;
        if (instance == null) {
            synchronized (IGADCBase.class) {
                instance = mInstanceLib;
                if (instance == null) {
                    Log.i("giant","IGADCBase-mInstanceLib null ");
                }
            }
        }
        return instance;
    }

    private static void loadConfigProperties(Context context) {
        // Replaced on every call, so a failed read leaves an empty config rather than earlier
        // values.
        mInstanceConfigInfo = new GADCConfigInfo();

        // load gadcsdk_config
        InputStream inputStream = null;
        try {
            Properties properties = new Properties();
            inputStream = context.getAssets().open("gadcsdk_config.properties");
            properties.load(inputStream);
            mInstanceConfigInfo.putAll(properties);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignore) {}
            }
        }

        // 默认情况初始化GADCSDK对象
        if (mInstanceLib == null) {
            Object object = null;
            try {
                // If the class cannot be found or instantiated, or is not an IGADCBase,
                // mInstanceLib stays null and the exception is only printed.
                object = ReflectUtils.reflect(mInstanceConfigInfo.get("config.sdk.class")).newInstance().get();
                if (object instanceof IGADCBase) {
                    mInstanceLib = (IGADCBase) object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean newInstance(Context context) {
        loadConfigProperties(context);
        // Always true, even when the file or the reflected class failed to load.
        return true;
    }

    public void onApplicationCreate(Application application)
    {
    }

    public void onCreate(Activity activity)
    {
    }

    public void onDestroy(Activity activity)
    {
    }

    public void onResume(Activity activity)
    {
    }

    public void onStart(Activity activity)
    {
    }

    public void onPause(Activity activity)
    {
    }


    /**
     * GA事件
     * @param tag
     * @param json
     */
    public void onGAEvent(String tag, String json){

    }



}

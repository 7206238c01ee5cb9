/*
 * Calls the front and back init methods of the IZTLibBase singleton by reflection, looked up by
 * class and method name at run time. Each returns true when the call completed. It returns false
 * when the class or method cannot be found, access is refused, or the invoked method throws. Other
 * runtime exceptions are not caught and reach the caller.
 */
package com.galbevel.channel.base.util;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseReflectInitUtils {

    private static BaseReflectInitUtils instance;

    private BaseReflectInitUtils() {

    }

    /**
     * The single instance is created on the first call and returned on every later call.
     */
    public static BaseReflectInitUtils getInstance() {
        if (instance == null) {
            instance = new BaseReflectInitUtils();
        }
        return instance;
    }


    public boolean initEVVENIAFront(String game_id, String platform, boolean isPublish, IZTListener ztBaseListener) {
        try {
            Class<?> aClass = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            // getDeclaredMethod only finds a method declared in IZTLibBase itself, not an
            // inherited one; setAccessible then allows a call even if it is not public.
            Method method = aClass.getDeclaredMethod("initEVVENIAFront", String.class, String.class, boolean.class, IZTListener.class);
            method.setAccessible(true);
            // The call goes to the instance that getInstance returns; an exception thrown inside
            // initEVVENIAFront arrives wrapped as InvocationTargetException and also yields false.
            method.invoke(IZTLibBase.getInstance(), game_id, platform, isPublish, ztBaseListener);
            Log.d("ReflectInitUtils", "do has initEVVENIAFront");
            return true;
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            Log.d("ReflectInitUtils", "do not has initEVVENIAFront");
            return false;
        }
    }

    public boolean initEVVENIABack(String game_id, String platform, boolean isPublish) {
        try {
            Class<?> aClass = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            // Same lookup as the front init, but for the three-argument back init with no
            // listener.
            Method method = aClass.getDeclaredMethod("initEVVENIABack", String.class, String.class, boolean.class);
            method.setAccessible(true);
            method.invoke(IZTLibBase.getInstance(), game_id, platform, isPublish);
            Log.d("ReflectInitUtils", "do has initEVVENIABack");
            return true;
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            Log.d("ReflectInitUtils", "do not has initEVVENIABack");
            return false;
        }
    }

}

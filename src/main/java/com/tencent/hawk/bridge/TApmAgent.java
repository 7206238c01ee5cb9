/*
 * Connects game engines to HawkAgent by first locating the host Activity through reflection.
 * findActivity chooses a lookup by gameType and caches the first non-null Activity, and that
 * Activity's application Context feeds initialization. Most public calls wrap their HawkAgent call
 * in a Runnable handed to runOnMainThread. That method posts the Runnable to the Activity's UI
 * thread, or starts a new thread when no Activity is found. The engine must be chosen with
 * setGameType or setContextInfo before the first successful lookup, because a cached Activity is
 * never replaced.
 */
package com.tencent.hawk.bridge;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  该代码封装了Android的Agent接口，适用于Cocos,Unity等运行在安卓平台的引擎。
 *  独立RD引擎需调用setContextInfo(engineClassName, engineMethodName)方法，以便获取当前Activity
 */

/**
 *  This file encapsulates the Agent API for Android, for Cocos, Unity and other engines running
 *  on the Android platform. Independent RD engines invoke "setContextInfo(engineClassName, engineMethodName)"
 *  so that the current activity can be found.
 */
public class TApmAgent {

    /**
     * Selects the lookup in findActivity: 1 uses Cocos, 2 uses Unity, 3 uses the class and method
     * given to setContextInfo, and any other value logs an error and finds nothing.
     */
    private static int gameType = 1; //cocos as default
    /**
     * Set only by findActivity and never cleared, so once it is non-null later changes to gameType
     * or the context info have no effect.
     */
    private static Activity cachedActivity = null;
    /**
     * Together with engineMethodName, this is read only for gameType 3; getSRDActivity refuses to
     * look anything up unless both are non-null.
     */
    private static String engineClassName;
    private static String engineMethodName;

    //resolves the current activity for the configured engine once and caches it
    private static Activity findActivity() {

        // A failed lookup leaves the cache null, so the reflection lookup is tried again on every
        // later call until it returns an Activity.
        if(cachedActivity == null) {
            switch (gameType) {
                case 1://cocos
                    cachedActivity = getCocosActivity();
                    break;

                case 2://unity
                    cachedActivity = getUnityActivity();
                    break;

                case 3://independent RD
                    cachedActivity = getSRDActivity();
                    break;

                default:
                    HawkLogger.e("unknown game engine...");
                    break;
            }
        }

        return cachedActivity;

    }

    //to detect game context
    public static void setGameType(int type) {
        // Takes effect only while no Activity is cached.
        gameType = type;
    }

    private static Context findAppContext() {

        Activity a = findActivity();
        // Null here means no Activity could be found, and both initHawk overloads then stop early.
        return a == null ? null : a.getApplicationContext();

    }

    private static void runOnMainThread(Runnable r) {
        Activity a = findActivity();
        // Each call runs findActivity again, so a still-missing Activity costs another reflection
        // attempt per call.
        if(a != null)
            a.runOnUiThread(r);
        else{
            // With no Activity the task runs on a new background thread, so HawkAgent calls made
            // this way are not on the UI thread and their order against each other is not
            // guaranteed.
            new Thread(r).start();
        }
    }

    /**
     *  启动Debug模式
     */
    public static void enableDebugMode() {

        HawkAgent.enableDebugMode();

    }

    /**
     *  DCLS分数，固定返回0
     *  DCLS score, always 0
     */
    public static int checkDCLS() {

        // Returns the constant without consulting HawkAgent.
        return 0;
    }

    public static void postNTL(int linetype, int value) {

        HawkAgent.postNTL(linetype, value);

    }

    /**
        * 初始化Agent，使用GL信息
    */
    public static void initHawk() {

        //when init context may not be ready

        final Context appContext = findAppContext();

        // Returning here skips both the GL queries and the posted initialization.
        if(appContext == null) {

            HawkLogger.e("Context is null. tapm initialize terminated.");
            return;

        }

        // These queries run on the calling thread before anything is posted, so the strings
        // describe the GL context current on the caller, not the UI thread.
        final String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        final String version = GLES20.glGetString(GLES20.GL_VERSION);
        final String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
        HawkLogger  .d(renderer);
        HawkLogger  .d(version);
        HawkLogger  .d(vendor);

        // The GL strings are passed as vendor, renderer, version, while the reads above happen in
        // the order renderer, version, vendor.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.hawkInitForCocos(appContext, vendor, renderer, version);
            }
        });

     }

    /**
        * 初始化Agent
    */
    public static void initHawk(final String appid, final String userid, final String runningid) {

        //when init context may not be ready

        final Context appContext = findAppContext();

        // If no Context is found, nothing is posted, so the identifiers passed in are not kept for
        // a later attempt.
        if(appContext == null) {

            HawkLogger.e("Context is null. tapm initialize terminated.");
            return;

        }

        // This uses the same four-argument HawkAgent entry as the GL overload, with the
        // identifiers in place of the vendor, renderer and version strings.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.hawkInitForCocos(appContext, appid, userid, runningid);
            }
        });

    }

    /**
        * AppId不会被转发，只在主线程上执行空任务
        @param appId
    */
    public static void setAppId(String appId) {

        // Null and "" both return before anything is posted.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        // The posted task is empty, so the only effect is a possible Activity lookup and thread
        // hop.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
        * 设置UserId
        @param userId
    */
    public static void setUserId(String userId) {

        // An empty or null id is dropped here and never reaches HawkAgent.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.setUserId(userId);
            }
        });

    }

    /**
        * 使用tagId开始记录
        @param tagId
    */
    public static void beginTag(final String tagId) {

        // Unlike setUserId, tagId is not checked, so null or empty tags reach HawkAgent.beginTag.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.beginTag(tagId);
            }
        });

    }

    /**
        * 结束记录
    */
    public static void endTag() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.endTag();
            }
        });

    }

    public static void markLevelLoad(final String levelName, final int level) {

            // A null or empty level name drops the whole call, including the level number.
            if(TextUtils.isEmpty(levelName))
                return;

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    HawkAgent.markLevelLoad(levelName, level);
                }
            });

        }

    public static void markLevelLoadCompleted() {

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    HawkAgent.markLevelLoadCompleted();
                }
            });

        }

    public static void markLevelFin() {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HawkAgent.markLevelFin();
            }
        });

    }

    /**
        * 整型key-value，不做任何处理
    */
    public static void putKVI(String key, int value) {}

    /**
        * 字符串key-value，不做任何处理
    */
    public static void putKVS(String key, String value) {}

    /**
        * 双精度浮点型key-value，不做任何处理
    */
    public static void putKVD(String key, double value) {}

    /** 
        * 整型数组key-value，不做任何处理
    */ 
    public static void putKVArrI(String key, int[] value, int array_len) {}

    /** 
        * 字符串数组key-value，不做任何处理
    */ 
    public static void putKVArrS(String key, JArrS value) {}

    /** 
        * 双精度浮点型数组key-value，不做任何处理
    */ 
    public static void putKVArrD(String key, double[] value) {}

    /**
    * Cocos获取当前 Activity
    */

    public static Activity getCocosActivity() {

        HawkLogger.d("try get cocos activity");

        try {

            // The target method takes no parameters, so an empty parameter-type array is passed
            // and a null argument array is accepted.
            Object r = Reflection.invokeStaticMethod(
                "org.cocos2dx.lib.Cocos2dxActivity",
                "getContext",
                null,
                new Class[0]);

            // A result that is not an Activity, for example some other Context, is treated like a
            // failed lookup and yields null.
            if(r != null) {

                if(r instanceof Activity) {
                    return (Activity)r;
                }

            }

        } catch (Exception e) {

            HawkLogger.e("Failed to get the current activity from Cocos2Dx");
            e.printStackTrace();

        }

        return null;

    }

    /**
    * Unity获取当前 Activity
    */
    public static Activity getUnityActivity() {

        HawkLogger.d("try get unity activity");

        try {

            // Owner is null because currentActivity is read as a static field.
            Object o = Reflection.getStaticField(
                "com.unity3d.player.UnityPlayer",
                "currentActivity",
                null);

            if(o != null) {

                if (o instanceof Activity) {
                    return (Activity) o;
                }

            }

        } catch (Exception e) {

                HawkLogger.e("Failed to get the current activity from UnityPlayer");
                e.printStackTrace();

        }

        return null;

    }

    /**
    * IRD获取当前ACTIVITY
    */

    public static Activity getSRDActivity() {

        HawkLogger.e("try get independent RD activity");

        // This check makes the lookup depend on setContextInfo having been called first.
        if(engineClassName == null || engineMethodName == null) {

            HawkLogger.e("FullClassName or Method name is null");
            return null;
        }

        try {

            // The named method must be static, take no arguments and be declared directly on the
            // named class.
            Object o = Reflection.invokeStaticMethod(
                    engineClassName,
                    engineMethodName,
                    null,
                    new Class[0]);

            if(o != null) {

                if (o instanceof Activity) {
                    HawkLogger.e("get independent RD activity successed");
                    return (Activity) o;
                }

            }

        } catch (Exception e) {

            HawkLogger.e("Failed to get the current activity from independent RD engine");
            e.printStackTrace();

        }

        return null;

    }

    public static void setContextInfo(String className, String method) {
        // Switches to the custom lookup, but the new names take effect only if no Activity is
        // cached yet.
        gameType = 3;
        engineClassName = className;
        engineMethodName = method;
    }


    private static class Reflection {

        /**
         * All reflection and invocation exceptions, including ones thrown inside the target
         * method, are logged and turned into a null result, so callers cannot tell a failed lookup
         * from a method that returned null.
         */
        private static Object invokeStaticMethod(String className, String method, Object[] args, Class<?>[] classes) {

            Object result = null;

            try {

                Class<?> target = Class.forName(className);
                // getDeclaredMethod searches only the named class itself, so a method inherited
                // from a superclass raises NoSuchMethodException and the result is null.
                Method localMethod = target.getDeclaredMethod(method, classes);

                if (localMethod == null) {
                    HawkLogger.e("localMethod found error");
                    return result;
                }

                // This allows calling a private or package-private method.
                localMethod.setAccessible(true);
                // The receiver is null, so the method must be static; an instance method throws
                // NullPointerException here, which the last catch turns into null.
                result = localMethod.invoke(null, args);

            } catch (ClassNotFoundException e) {

                HawkLogger.e(e.getMessage());
                e.printStackTrace();

            } catch (NoSuchMethodException e) {

                HawkLogger.e(e.getMessage());
                e.printStackTrace();

            } catch (InvocationTargetException e) {

                HawkLogger.e(e.getMessage());
                e.printStackTrace();

            } catch (IllegalAccessException e) {

                HawkLogger.e(e.getMessage());
                e.printStackTrace();

            } catch (Exception e) {
                HawkLogger.e(e.getMessage());
                e.printStackTrace();
            }

            return result;

        }

        /**
         * Pass null as owner for a static field. Reflection failures yield null, while other runtime
         * exceptions reach the caller.
         */
        private static Object getStaticField(String className, String fieldName, Object owner) {

            Object result = null;

            try {

                Class<?> target = Class.forName(className);
                // As with methods, only fields declared on the named class itself are found, not
                // inherited ones.
                Field field = target.getDeclaredField(fieldName);
                field.setAccessible(true);
                // Setting accessible lets a private static field be read.
                result = field.get(owner);

            } catch (ClassNotFoundException e) {

                e.printStackTrace();

            } catch (NoSuchFieldException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {

                e.printStackTrace();

            }

            return result;

        }

    }

}

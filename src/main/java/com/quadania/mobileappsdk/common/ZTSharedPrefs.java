/*
 * Keeps simple key/value settings in Android SharedPreferences, with an in-memory cache in front
 * of them. Reads fill preferenceMap (default file) or filePreferenceMap (named files) from disk on
 * a miss, and writes update the file and then the cache. ZTGiantTools.isOverseas() is checked on
 * every call to choose which file is used. Every method is synchronized on the class, so cache and
 * file updates never interleave.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地Preference简易工具类。
 */
@Keep
public final class ZTSharedPrefs
{    
    /**
     * Cache of the default file, keyed by key.
     */
    private static Map<String, Object> preferenceMap = new HashMap<String, Object>();

    /**
     * Cache of the named files, keyed by file name and key ("user/key").
     */
    private static Map<String, Object> filePreferenceMap = new HashMap<String, Object>();
    
    /**
     * 私有文件前缀
     */
    private static final String ZTABD_PREFERNCE_FILE_NAME = "_ZTABD_SDK_PREFRENCE_";

	/**
	 * Holds the SharedPreferences last returned by getSharedPrefs and is reassigned on each call.
	 */
	static private SharedPreferences settings;
	
    /**
     * For fileName "user" this returns "_ZTABD_SDK_PREFRENCE_user" when overseas, and otherwise
     * the package name plus ".user", such as "com.example.game.user".
     */
    private static synchronized String createPrivateFileName(Context context, String fileName){
		// 海外版本使用私有文件，国内版本使用包名.文件名
		return ZTGiantTools.isOverseas() ? (ZTABD_PREFERNCE_FILE_NAME + fileName) : (context.getPackageName() + "." + fileName);
	}

    /**
     * 删除本地对应Key值的数据。
     */
    public static synchronized void deleteValue(final Context context, final String key)
    {
		// The commit finishes before the cache entry is dropped, so the next read of this key goes
		// back to the file and gets the default value.
		getSharedPrefs(context).edit().remove(key).commit();
        preferenceMap.remove(key);
    }

    /**
     * 从本地中读出Boolean类型的数据。
     */
    public static synchronized boolean getBoolean(Context context, final String key)
    {
    	// Use each key with one type only, because a cached Integer or String under this key fails
    	// the Boolean cast.
    	if (preferenceMap.containsKey(key)){
        	return (Boolean) preferenceMap.get(key);
        }
		boolean value = getSharedPrefs(context).getBoolean(key, false);
        preferenceMap.put(key, value);
        return value;
    }

    /**
     * 从本地中读出Int类型的数据。
     */
    public static synchronized int getInt(Context context, final String key)
    {
        if (preferenceMap.containsKey(key))
            return (Integer) preferenceMap.get(key);

        // 国内版本使用SDK包名保存，海外使用固定包名。
        int value = getSharedPrefs(context).getInt(key, -1);

        // Unlike getString, this caches the -1 default for a missing key, so later reads skip the
        // file until putPair stores a value.
        preferenceMap.put(key, value);
        return value;
    }

    private static synchronized SharedPreferences getSharedPrefs(Context context){
    	settings = ZTGiantTools.isOverseas() ? context.getSharedPreferences(ZTABD_PREFERNCE_FILE_NAME, Context.MODE_PRIVATE)
				: context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    	return settings;
    }
    
    /**
     * 从本地中读出String类型的数据。
     */
    public static synchronized String getString(Context context, String key)
    {
        if (preferenceMap.containsKey(key))
            return (String) preferenceMap.get(key);

        String value = getSharedPrefs(context).getString(key, "");
        // 如果未获取到值，不放入缓存
        if (!TextUtils.isEmpty(value)){
            preferenceMap.put(key, value);
        }
        
        return value;
    }
    
    /**
     * 从本地中读出String类型的数据。
     */
    public static synchronized String getString(Context context, String key, String fileName)
    {
        // With no context, nothing is read and "" is returned, and an empty fileName falls back to
        // the default file.
        if (context == null) return "";

        if (TextUtils.isEmpty(fileName)){
            return getString(context, key);
        }
        // Named-file entries are cached under fileName + "/" + key, such as "user/token", so equal
        // keys in different files stay apart.
        if (filePreferenceMap.containsKey(fileName + "/" + key)) return (String) filePreferenceMap.get(fileName + "/" + key);

        // 访问包名下，匹配名称的文件
        String privateFileName = createPrivateFileName(context, fileName);
        String value = context.getSharedPreferences(privateFileName, Context.MODE_PRIVATE).getString(key, "");

        // 如果未获取到值，不放入缓存
        if (!TextUtils.isEmpty(value)) filePreferenceMap.put(fileName + "/" + key, value);
        
        return value;
    }
    
    /**
     * 存入本地int数据。
     */
    public static synchronized void putPair(final Context context, final String key, final int value)
    {
		// The write commits synchronously and then refreshes the cache, so a following get returns
		// the new value without reading the file.
		getSharedPrefs(context).edit().putInt(key, value).commit();
        preferenceMap.put(key, value);
    }

    /**
     * 存入本地Boolean数据。
     */
    public static synchronized void putPair(Context context, final String key, final Boolean value)
    {
		getSharedPrefs(context).edit().putBoolean(key, value).commit();
        preferenceMap.put(key, value);
    }

    /**
     * 存入本地String数据。
     */
    public static synchronized void putPair(final Context context, final String key, final String value)
    {
		getSharedPrefs(context).edit().putString(key, value).commit();
        preferenceMap.put(key, value);
    }
    
    /**
     * 存入本地数据。
     */
    public static synchronized void putPair(final Context context, final String key, final String value, String fileName)
    {
        if (context == null) return;

        if (TextUtils.isEmpty(fileName))
        {
            putPair(context, key, value);
            return;
        }

        // 访问包名下，匹配名称的文件
        String privateFileName = createPrivateFileName(context, fileName);

        // apply writes in the background but the cache is updated at once, so reads through this
        // class see the value before it reaches disk.
        context.getSharedPreferences(privateFileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        filePreferenceMap.put(fileName + "/" + key, value);
    }
}

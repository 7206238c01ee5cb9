/*
 * Holds the current player's properties as one string map that every instance shares. The map is
 * filled from a JSON object, from a Properties set or by single set calls, and is read back by
 * key.
 */
package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 游戏当前用户信息，这些用户相关信息（默认对应游戏服务器上的角色），在对应接口中，设置，并可以由后台返回。
 */
@Keep
public final class ZTUserInfo {

	/**
	 * This is static, so every ZTUserInfo and getProps see the same entries, and getProps hands
	 * out this live map.
	 */
	private static Map<String, String> props = new HashMap<String, String>();

	ZTUserInfo() {

	}

	public static Map<String, String> getProps() {
		return props;
	}

	public final String get(String key) {
		return props.get(key);
	}

	public void parseJson(String properties)
	{
		if (!TextUtils.isEmpty(properties))
		{
			try
			{
				String key = "";
				JSONObject json = new JSONObject(properties);
				Iterator<?> iterator = json.keys();
				while (iterator.hasNext())
				{
					key = (String)iterator.next();
					Object obj = json.get(key);
					// Only one level is flattened: {"role":{"id":5},"lv":3} gives "role.id"="5"
					// and "lv"="3", and deeper objects are stored as their JSON text.
					if( obj instanceof JSONObject )
					{
						// 嵌套对象展开为 "父键.子键"
						JSONObject childJson = (JSONObject)obj;
						Iterator<?> iter = childJson.keys();
						while (iter.hasNext())
						{
							String ckey = (String)iter.next();
							Object cobj = childJson.get(ckey);
							set( key + "." + ckey, cobj.toString() );
						}
					}
					else
					{
						set( key, obj.toString() );
					}
				}

			}
			catch (Exception e)
			{
				// On a parse error, the keys already set stay in the map.
				e.printStackTrace();
			}
		}
		
	}
	public void putAll(Properties properties) {
		Enumeration<?> enums = properties.propertyNames();
		do {
			if (!enums.hasMoreElements())
				break;
			String key = (String) enums.nextElement();
			props.put(key, properties.getProperty(key));
			// Values that contain a space are logged at error level and all others at debug level.
			if (properties.getProperty(key).contains(" ")) {
				GiantSDKLog.getInstance().e("GiantBase", key + "=" + properties.getProperty(key));
			} else {
				GiantSDKLog.getInstance().d("GiantBase", key + "=" + properties.getProperty(key));
			}
		} while (true);
	}

	public void set(String key, String value) {
		props.put(key, value);
	}

	@Override
	public String toString() {
		return "ZTUserInfo{" + props.toString() + "}";
	}
}

/*
 * Declares the callback surface a host module implements to open the top-up screen and run account
 * conversion, and to report its version number and the pay and convert URLs.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.util.HashMap;

/**
 * Keep stops code shrinking from removing or renaming this interface.
 */
@Keep
public interface QuadaNiaListener {


	/**
	 * 拉起充值界面
	 * @param payInfo 充值参数
	 */
	void payQuadaNia(Activity activity, ZTPayInfo payInfo, IZTLibBase libBase, ZTPayIntf payIntf);

	/**
	 * 账号转换
	 */
	void convertAccount(Activity activity, IZTLibBase libBase, HashMap<String, Object> userInfo, HashMap<String, Boolean> bindOptFilter, ZTConvertSimple convertSimple);

	/**
	 * @return 版本号
	 */
	int getCurrentVersion();

	/**
	 * @return url
	 */
	String getPayUrl();

	/**
	 * @return url
	 */
	String getConvertUrl();
}

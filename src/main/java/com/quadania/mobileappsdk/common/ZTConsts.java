/*
 * Groups constants that other SDK code reads by name: language preference keys and resource
 * suffixes, privacy switch keys, and one mutable login address.
 */
package com.quadania.mobileappsdk.common;

import androidx.annotation.Keep;

/**
 * SDK constants: SharedPreferences keys and values, and user-info keys of the SDK config.
 */
@Keep
public final class ZTConsts {

    private ZTConsts() {
    }

    public static final class SharePreferenceParams {
        /** SDK 语言的存储键 */
        public static final String EVVENIA_BASE_LANGUAGE = "evvenia_base_Language";
        public static final String EVVENIA_LANGUAGE_ZH = "zh-CN";
        /** 资源名后缀：繁体、英文、日文、韩文 */
        public static final String EVVENIA_LANGUAGE_TW_SUFFIX = "_tw";
        public static final String EVVENIA_LANGUAGE_EN_SUFFIX = "_en";
        public static final String EVVENIA_LANGUAGE_JP_SUFFIX = "_jp";
        public static final String EVVENIA_LANGUAGE_KR_SUFFIX = "_kr";
    }

    /**
     * CONFIG_V4_LOGIN_URL is the only non-final value here; initQuadaNia copies it from user info,
     * and until then it holds whatever was set earlier, null by default.
     */
    public static final class Config {
        /** 登录服务器地址：SDK 初始化时取自配置 config.login.url */
        public static String CONFIG_V4_LOGIN_URL;
        /** 用户协议、儿童隐私开关的配置键（"1" 为开） */
        public static final String CONFIG_USER_PRIVACY_SWITCH = "config.privacy.user_switch";
        public static final String CONFIG_CHILDREN_PRIVACY_SWITCH = "config.privacy.children_switch";
    }
}

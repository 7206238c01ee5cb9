/*
 * Works out which language tag the app uses, from a stored choice or from the system locale, and
 * applies it to a Context as a Locale. From API 24 it returns a new context built for that locale;
 * below that it changes the given context's resources in place. selectLanguage saves the chosen
 * tag under EVVENIA_BASE_LANGUAGE, and updateLanguage and getStringIdForSDKLanguage read it back.
 * Every match on a tag is a substring contains check, not an equality test, so the order of the
 * checks decides the result.
 */
package com.quadania.mobileappsdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Locale;

public class LanguageUtils {
  private static String TAG = "LanguageUtil";

  /**
   * Only selectLanguage calls this, and only below API 24, so the else branch is the path that
   * runs: it sets the deprecated locale field and pushes the configuration into the context's
   * Resources.
   */
  private static void applyLanguage(Context context, String inLanguage) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    Locale locale = getLocale(inLanguage);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      configuration.setLocale(locale);
    } else {
      configuration.locale = locale;
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
  }

  @TargetApi(Build.VERSION_CODES.N)
  private static Context createConfigurationResources(Context context, String inLanguage) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    configuration.setLocale(getLocale(inLanguage));
    return context.createConfigurationContext(configuration);
  }

  /**
   * Worked cases: "zh-Hant-HK" gives "zh-TW", "ko-KR" gives "kr-KO", "en-US" comes back unchanged,
   * "zh-HK" gives "zh-TW" and "zh-Hans-CN" gives "zh-CN". If something throws, the method returns
   * whatever language held at that moment, which is empty if the locale lookup failed.
   */
  public static String getDefaultLanguage() {
    String language = "";
    // When isOverseas() is false the system locale is never read.
    if (!ZTGiantTools.isOverseas()) {
      return ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH;
    }
    try {
      Locale sysLocale;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        sysLocale = LocaleList.getDefault().get(0);
      } else {
        sysLocale = Locale.getDefault();
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        language = sysLocale.toLanguageTag();
      } else {
        // Below Lollipop the tag is only language-COUNTRY with no script part, so the "zh-Hant"
        // check below can only match from Lollipop up.
        language = sysLocale.getLanguage() + "-" + sysLocale.getCountry();
      }
      Log.e(TAG, "" + language);
      if (language.contains("zh-Hant")) {
        return "zh-TW";
      } else {
        // Korean is rewritten to "kr-KO" so that it hits the "kr-" checks in getLocale and
        // getStringIdForSDKLanguage.
        if (language.contains("ko-")) {
          return "kr-KO";
        }
        if (!language.contains("zh-")) {
          return language;
        }
        if (language.contains("-TW") || language.contains("-HK") || language.contains("-MO")) {
          return "zh-TW";
        }
      }
      // Every Chinese tag that is not traditional, such as "zh-SG", ends here as simplified.
      language = "zh-CN";
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return language;
  }

  /**
   * The checks need the hyphen, so a bare "en" or "ja" matches none of them and takes the default
   * below. The default is English when isOverseas() is true and simplified Chinese otherwise.
   */
  private static Locale getLocale(String inLanguage) {
    if (inLanguage.contains("zh-CN")) {
      return Locale.SIMPLIFIED_CHINESE;
    }
    if (inLanguage.contains("zh-TW")) {
      return Locale.TAIWAN;
    }
    if (inLanguage.contains("en-")) {
      return Locale.ENGLISH;
    }
    if (inLanguage.contains("ja-")) {
      return Locale.JAPAN;
    }
    if (inLanguage.contains("kr-")) {
      return Locale.KOREA;
    }
    if (ZTGiantTools.isOverseas()) {
      return Locale.ENGLISH;
    }
    return Locale.SIMPLIFIED_CHINESE;
  }

  /**
   * Picks a string resource by adding a language suffix to name. Example: with "ja-JP" stored and
   * name "title", it looks up "title" plus the JP suffix. If that gives 0, it falls back to plain
   * "title" when isOverseas() is false and to the EN-suffixed name when it is true. It can still
   * return 0 if no resource matches.
   */
  public static int getStringIdForSDKLanguage(Context context, String name) {
    int strId = 0;
    String language = ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
    if (TextUtils.isEmpty(language)) {
      language = getDefaultLanguage();
    }
    try {
      // Simplified Chinese uses the bare resource name with no suffix.
      if (language.contains("zh-CN")) {
        strId = context.getResources().getIdentifier(name, "string", context.getPackageName());
      } else if (language.contains("zh-TW")) {
        strId = context.getResources()
            .getIdentifier(name + ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_TW_SUFFIX, "string", context.getPackageName());
      } else if (language.contains("en-")) {
        strId = context.getResources()
            .getIdentifier(name + ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_EN_SUFFIX, "string", context.getPackageName());
      } else if (language.contains("ja-")) {
        strId = context.getResources()
            .getIdentifier(name + ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_JP_SUFFIX, "string", context.getPackageName());
      } else if (language.contains("kr-")) {
        strId = context.getResources()
            .getIdentifier(name + ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_KR_SUFFIX, "string", context.getPackageName());
      }
      // getIdentifier returns 0 when nothing is found, and so does a tag that matched no branch;
      // both fall through to the fallback below.
      if (strId != 0) {
        return strId;
      }
      if (!ZTGiantTools.isOverseas()) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
      }
      return context.getResources()
          .getIdentifier(name + ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_EN_SUFFIX, "string", context.getPackageName());
    } catch (Throwable e) {
      Log.d("giant", e.getMessage());
      return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
  }

  /**
   * The tag is saved after the locale is applied, so later calls to updateLanguage reuse it. The
   * caller must use the returned context, because from API 24 the one passed in is left as it was.
   */
  public static Context selectLanguage(Context context, String languageType) {
    Context localizedContext;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      localizedContext = createConfigurationResources(context, languageType);
    } else {
      applyLanguage(context, languageType);
      localizedContext = context;
    }
    Log.d(TAG, "selectLanguage: " + languageType);
    ZTSharedPrefs.putPair(context, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE, languageType);
    return localizedContext;
  }

  /**
   * When nothing is stored, this uses getDefaultLanguage, and because it goes through
   * selectLanguage that default then becomes the stored value.
   */
  public static Context updateLanguage(Context context) {
    String language = ZTSharedPrefs.getString(context, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
    if (language == null || TextUtils.isEmpty(language)) {
      language = getDefaultLanguage();
      Log.e(TAG, "updateLanguage: null");
    }
    return selectLanguage(context, language);
  }
}

/*
 * Turns a JSON share request from the game into a call to the share SDK and reports the result
 * back to Unity. Share stores the activity and parses the JSON. It maps the game's share type and
 * platform numbers to SDK values and attaches an optional map of extra keys. OnShareCallBack later
 * uses the stored activity to post to the UI thread and send the result code to "Main Camera" as
 * SetShareCallBack. Share must therefore run first; otherwise the null activity throws inside the
 * try and nothing is sent.
 */
package com.quadania.bob;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
    private static ShareManager instance;
    private Activity activity;
    Boolean enabled = false;

    private ShareManager() {

    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    // 将游戏内的平台编号转换为分享SDK的平台编号
    private int mapPlatform(int site) {
        // Any unlisted number, such as 0 or 99, maps to 1, the same as 22.
        if (site == 22) return 1;
        else if (site == 23) return 2;
        else if (site == 24) return 3;
        else if (site == 6) return 4;
        else if (site == 1) return 5;
        else if (site == 49) return 11;
        else return 1;
    }

    private int mapShareType(String type) {
        // Compared as strings, so "3" or any unrecognised value becomes an image share.
        if (type.equals("0")) return GAShareType.GAShareTypeText;
        else if (type.equals("1")) return GAShareType.GAShareTypeImage;
        else if (type.equals("2")) return GAShareType.GAShareTypeWebPage;
        else if (type.equals("4")) return GAShareType.GAShareTypeVideo;
        else return GAShareType.GAShareTypeImage;

    }

    public void OnShareCallBack(int ret, JSONObject callback) {
        try {
            Log.d("OnShareCallBack", "errcode:" + ret);

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // HERE ON MAIN THREAD

                    UnityPlayer.UnitySendMessage("Main Camera", "SetShareCallBack", ret + "");
                }
            });

        } catch (Exception e) {

        }
    }

    public void Share(Activity activity, int platform, String param) {
        this.activity = activity;
        checkEnabled();

        try {
            // getString throws JSONException for any missing required key (type, title,
            // description, image, url), and the catch below then skips the share. The video key
            // and the three extra keys are optional.
            JSONObject object = new JSONObject(param);
            int sharetype = mapShareType(object.getString("type"));
            GAShareParams obj = new GAShareParams();
            obj.setTitle(object.getString("title"));
            obj.setText(object.getString("description"));
            // Image shares pass the image value as a File; every other type passes the same value
            // as a plain string.
            if (sharetype == GAShareType.GAShareTypeImage) {
                obj.setObjMedia(new File(object.getString("image")));
            } else {
                obj.setObjMedia(object.getString("image"));
            }
            obj.setTargetUrl(object.getString("url"));
            if (object.has("video")) {
                obj.setVideoUrl(object.getString("video"));
            }
            HashMap<String, Object> mapExtra = new HashMap<String, Object>();
            if (object.has("sgName")) {
                mapExtra.put("sgName", object.getString("sgName"));
            }
            if (object.has("secName")) {
                mapExtra.put("secName", object.getString("secName"));
            }
            if (object.has("sgExtParam")) {
                mapExtra.put("sgExtParam", object.getString("sgExtParam"));
            }
            // The extra map is attached only when at least one of sgName, secName or sgExtParam
            // was present.
            if (mapExtra.size() != 0) obj.setExtraMap(mapExtra);

            IZTLibBase.getInstance().share(activity,
                    mapPlatform(platform),
                    obj,
                    sharetype);
            Log.d("Share1", "IZTLibBase.getInstance().share platname ：" + platform + " type :" + object.getString("type") + " title:" + object.getString("title")
                    + " description: " + object.getString("description") + " image: " + object.getString("image") + " url: " + object.getString("url")
            );
            Log.d("Share2", "IZTLibBase.getInstance().share GetSharePlatName ：" + mapPlatform(platform) + " GetShareType :" + sharetype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkEnabled() {
        enabled.booleanValue();
    }

}

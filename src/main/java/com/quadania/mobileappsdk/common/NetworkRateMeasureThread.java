/*
 * Worker thread that pings each host in a list and uploads the results. run executes a system ping
 * per host in sequence and stores one row per host in pingResult. It then posts
 * NETWORK_UPLOAD_DATA to a handler on the main looper, which builds JSON holding game id, channel
 * id and the ping rows, and sends it reflectively as data event "pt.9001". pingResult is written
 * on this thread and read on the main thread only after the message is posted.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// 网络检测线程
public class NetworkRateMeasureThread extends Thread {
    private final static String TAG = "Network";

    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_CLASS_2_G = 2;
    private static final int NETWORK_CLASS_3_G = 3;
    private static final int NETWORK_CLASS_4_G = 4;
    private static final int NETWORK_CLASS_UNKNOWN = 5;

    private Context mContext;

    /**
     * One row per host, sized by the constructor to 5 columns. A row is replaced by a zero-length
     * array when that host's ping fails or its output cannot be parsed.
     */
    private String[][] pingResult;
    private ArrayList<String> pingUrlList;

    private static final int NETWORK_UPLOAD_DATA = 100;
    private static final String DATA_COLLECT_URL = "http://stat.sdkvendor.example/sdk/net-detect";
    private static final String GAME_RUN_COUNT_WITH_RATIO = "network_speed_collect_count";    // 检测量

    public NetworkRateMeasureThread(Context context, ArrayList<String> pingUrlList) {
        super("InternetMeasureThread");
        mContext = context.getApplicationContext();
        this.pingUrlList = pingUrlList;
        if (pingUrlList != null) {
            // With a null list, pingResult stays null; run skips pinging and the upload omits the
            // "ping" key.
            pingResult = new String[pingUrlList.size()][5];
        } else {
            pingResult = null;
        }

    }

    /**
     * Bound to the main looper, so the upload runs on the UI thread no matter which thread posts
     * the message. Every Throwable, including a missing data SDK class, is swallowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == NETWORK_UPLOAD_DATA) {
                    JSONObject pingReqJson = new JSONObject();

                    pingReqJson.put("gameid", IZTLibBase.getUserInfo().get("game_id"));
                    pingReqJson.put("channelid", "" + IZTLibBase.getInstance().getPlatform());
                    if (pingUrlList != null) {
                        pingReqJson.put("ping", new JSONArray(ConvertToJSON.array2json(pingResult)));
                    }
                    GiantSDKLog.getInstance().d(TAG, "NETWORK_UPLOAD_DATA: " + pingReqJson.toString());

                    //上传ping
                    ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                            .method("instance", IZTLibBase.getInstance().getActivity())
                            .method("event", "pt.9001", pingReqJson.toString(), 0, false);

                }
            } catch (Throwable e) {
            }
        }
    };


    /**
     * Returns [host, loss percent without "%", min, avg, max] taken from ping's summary line, or a
     * zero-length array on a non-zero exit or any error.
     */
    private String[] executePing(String pingHost) {
        String[] pingParam = new String[5];
        Process process = null;
        try {
            // 解析出平均网络延迟值
            Pattern pattern = Pattern.compile(".*?(\\d+%)\\spacket\\sloss.*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms",
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            String pingCommand = "/system/bin/ping -c 10 " + pingHost;
            // "ping -c 10" sends ten probes, so each host blocks this thread for about ten seconds
            // at ping's default interval.
            process = Runtime.getRuntime().exec(pingCommand);
            GiantSDKLog.getInstance().d(TAG, "ping callback: " + process.waitFor());
            BufferedReader buf = null;
            // The second waitFor returns the same exit code at once, because the process has
            // already ended. A non-zero code, such as an unreachable host, skips parsing.
            if (process.waitFor() == 0) {
                StringBuilder sb = new StringBuilder();
                String str;
                buf = new BufferedReader(new InputStreamReader(process.getInputStream()));

                while ((str = buf.readLine()) != null) {
                    // Lines are joined without separators, so the pattern's DOTALL mode is what
                    // lets it span the whole output.
                    sb.append(str);
                }
                buf.close();
                GiantSDKLog.getInstance().d(TAG, "ping callback: " + sb.toString());

                Matcher matcher = pattern.matcher(sb);
                while (matcher.find()) {
                    // j runs from 0 to groupCount() - 1, so group 0 (the whole match) and groups 1
                    // to 4 are kept, and the fifth figure is dropped. For example, "10% packet
                    // loss ... = 12.1/15.3/20.4/2.0 ms" gives [host, "10", "12.1", "15.3",
                    // "20.4"].
                    for (int j = 0; j < matcher.groupCount(); j++) {
                        pingParam[j] = matcher.group(j);
                    }
                }

                pingParam[0] = pingHost;
                // If nothing matched, pingParam[1] is null and this throws. The catch then makes
                // the method return a zero-length array.
                pingParam[1] = pingParam[1].replace("%", "");
                process.destroy();

                return pingParam;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return new String[0];
    }

    @Override
    public void run() {
        if (pingUrlList != null) {
            for (int i = 0; i < pingUrlList.size(); i++) {
                pingResult[i] = executePing(pingUrlList.get(i));
            }
        }

        // Clears any upload from this instance that has not yet been handled before queuing a new
        // one, so one pass yields at most one pending upload.
        mHandler.removeMessages(NETWORK_UPLOAD_DATA);
        Message msg = new Message();
        msg.what = NETWORK_UPLOAD_DATA;
        mHandler.sendMessage(msg);

    }



}

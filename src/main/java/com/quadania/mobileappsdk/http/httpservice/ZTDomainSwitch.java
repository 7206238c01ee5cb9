/*
 * Keeps a process-wide map from host names to fallback IP addresses, held as a JSONObject whose
 * keys are hosts and whose values are arrays of IP strings. The map is null until setServerList is
 * called, and getIpList and isOpenIpSwitch then answer per host. DEF_SERVER_LIST is JSON text
 * written in that same shape.
 */
package com.quadania.mobileappsdk.http.httpservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZTDomainSwitch {
    public static final String DEF_SERVER_LIST = "{\n" +
            " \"api.gameservice.example\": [\n" +
            "  \"203.0.113.10\",\n" +
            "  \"203.0.113.11\"\n" +
            " ],\n" +
            " \"route.gameservice.example\": [\n" +
            "  \"203.0.113.12\",\n" +
            "  \"203.0.113.13\"\n" +
            " ],\n" +
            " \"login.gameservice.example\": [\n" +
            "  \"203.0.113.12\",\n" +
            "  \"203.0.113.13\"\n" +
            " ],\n" +
            " \"billing.gameservice.example\": [\n" +
            "  \"203.0.113.12\",\n" +
            "  \"203.0.113.13\"\n" +
            " ],\n" +
            " \"intl-api.gameservice.example\": [\n" +
            "  \"203.0.113.14\"\n" +
            " ],\n" +
            " \"intl-login.gameservice.example\": [\n" +
            "  \"203.0.113.14\"\n" +
            " ],\n" +
            " \"intl-billing.gameservice.example\": [\n" +
            "  \"203.0.113.14\"\n" +
            " ]\n" +
            "}";
    public static final String SERVER_LIST_SPKEY = "server_list_spkey";
    private JSONObject serverList;

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily and JVM class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder{
        private static ZTDomainSwitch INSTANCE = new ZTDomainSwitch();
    }

    private ZTDomainSwitch(){}

    public static ZTDomainSwitch getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public JSONObject getServerList() {
        return serverList;
    }

    public void setServerList(JSONObject serverList) {
        this.serverList = serverList;
    }

    public List<String> getIpList(String host){
        List<String> ipList = new ArrayList<>();
        try{
            // Returns an empty list, never null, when no map is set, the host is absent or its
            // value is not an array. Each element is added in its string form.
            if (serverList != null && serverList.has(host)){
                JSONArray array = serverList.getJSONArray(host);
                for (int i = 0;i < array.length(); i++){
                    ipList.add(array.get(i).toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return ipList;
    }

    public boolean hasServerList(){
        return serverList != null;
    }

    public boolean isOpenIpSwitch(String host){
        try{
            // JSONObject.get throws for a missing key, and the catch turns that into false, so the
            // result is true only when the host is a key of the map.
            return ZTDomainSwitch.getInstance().hasServerList() && serverList.get(host) != null;
        }catch (Throwable ignored){}
        return false;
    }
}

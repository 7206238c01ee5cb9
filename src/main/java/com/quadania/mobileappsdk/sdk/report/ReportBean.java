/*
 * Serializable bag of feedback fields that travels in an Intent extra; setters fill it and
 * toParams flattens it for the form post. Only feedcontent has a getter, which GAReportActivity
 * uses to prefill the text box before overwriting it.
 */
package com.quadania.mobileappsdk.sdk.report;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The feedback the game hands to GAReportActivity.
 */
@Keep
public class ReportBean implements Serializable {
    /**
     * Each field is posted under a string key equal to its name, feedImgaeMax included, so
     * renaming a field does not change its key in toParams.
     */
    private String zone_id;
    private String zone_name;
    private String role_id;
    private String role_name;
    private String feedaccount;
    private String feedtype;
    private String feedcontent;
    private String feedImgaeMax;
    private String notify_type;
    private String target_openid;
    private String target_role_id;
    private String target_role_name;
    private String feedback_type;

    /**
     * Setters accept any value, null included; nothing is checked until GAReportActivity turns
     * nulls into empty strings.
     */
    public void setZone_id(String zone_id) { this.zone_id = zone_id; }
    public void setZone_name(String zone_name) { this.zone_name = zone_name; }
    public void setRole_id(String role_id) { this.role_id = role_id; }
    public void setRole_name(String role_name) { this.role_name = role_name; }
    public void setFeedaccount(String feedaccount) { this.feedaccount = feedaccount; }
    public void setFeedtype(String feedtype) { this.feedtype = feedtype; }
    public void setFeedcontent(String feedcontent) { this.feedcontent = feedcontent; }
    public void setFeedImgaeMax(String feedImgaeMax) { this.feedImgaeMax = feedImgaeMax; }
    public void setNotify_type(String notify_type) { this.notify_type = notify_type; }
    public void setTarget_openid(String target_openid) { this.target_openid = target_openid; }
    public void setTarget_role_id(String target_role_id) { this.target_role_id = target_role_id; }
    public void setTarget_role_name(String target_role_name) { this.target_role_name = target_role_name; }
    public void setFeedback_type(String feedback_type) { this.feedback_type = feedback_type; }

    /**
     * The only read access; other fields leave the bean only through toParams.
     */
    public String getFeedcontent() { return feedcontent; }

    /**
     * The fields as request parameters.
     */
    public java.util.Map<String, String> toParams() {
        // A new HashMap on each call, so callers may modify it; unset fields appear as keys with
        // null values instead of being left out, and iteration order is unspecified.
        java.util.Map<String, String> map = new java.util.HashMap<>();
        map.put("zone_id", zone_id);
        map.put("zone_name", zone_name);
        map.put("role_id", role_id);
        map.put("role_name", role_name);
        map.put("feedaccount", feedaccount);
        map.put("feedtype", feedtype);
        map.put("feedcontent", feedcontent);
        map.put("feedImgaeMax", feedImgaeMax);
        map.put("notify_type", notify_type);
        map.put("target_openid", target_openid);
        map.put("target_role_id", target_role_id);
        map.put("target_role_name", target_role_name);
        map.put("feedback_type", feedback_type);
        return map;
    }
}

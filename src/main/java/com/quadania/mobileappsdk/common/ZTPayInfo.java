/*
 * Holds the details of one payment order as plain fields with getters and setters and no
 * validation or logic. Most string fields start as an empty string, and moneyName and currency
 * carry defaults. orderId, productId, productName, zoneId, extra, token and jsonExtra start null.
 * toString prints the fields as one line for logging.
 */
package com.quadania.mobileappsdk.common;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public final class ZTPayInfo {
    private String orderId;
    private String productId;
    private String productName;
    /**
     * Default name returned by getMoneyName when setMoneyName is never called.
     */
    private String moneyName = "钻石";

    public int getExchangeRatio() {
        return this.exchangeRatio;
    }

    public void setExchangeRatio(int exchangeRatio) {
        this.exchangeRatio = exchangeRatio;
    }

    /**
     * Defaults to 1; nothing in this class ties it to amount, and any int is accepted.
     */
    private int exchangeRatio = 1;

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Zero until set; there is no range check, so zero or negative values are stored as given.
     */
    private int amount;
    /**
     * Read through getIsMonthCard and written through setMonthCard; defaults to false.
     */
    private boolean isMonthCard;

    public String getZoneId() {
        return this.zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Starts null, unlike most strings here, so getZoneId returns null until it is set.
     */
    private String zoneId;
    private String adapter = "";
    private String channelId = "";
    private String osType = "";
    private String deviceType = "";
    private String deviceUdid = "";

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getOpenid() {
        return this.openid;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getAccount() {
        return this.account;
    }

    public String getCharName() {
        return this.charName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCharId() {
        return charId;
    }

    /**
     * Returns the stored JSONObject itself, so changes the caller makes to it alter this order.
     */
    public JSONObject getJsonExtra() {
        return jsonExtra;
    }


    private String osVersion = "";
    private String openid = "";
    private String serverName = "";
    private String account = "";
    private String charName = "";
    private String gameId = "";
    /**
     * Defaults to CNY when setCurrency is not called.
     */
    private String currency = "CNY";
    private String charId = "";
    /**
     * Null until setJsonExtra is called; kept apart from the string field extra, and toString
     * prints both.
     */
    private JSONObject jsonExtra;

    /**
     * Defaults to an empty string and, like orderType, is not printed by toString.
     */
    private String mpayrecomm = "";

    public String getToken() {
        return token;
    }

    /**
     * Explicitly null, so getToken returns null until setToken is called.
     */
    private String token = null;
    private String orderType = "";

    public String getOrderType() {
        return orderType;
    }



    public String getMpayrecomm() {
        return mpayrecomm;
    }

    public boolean getIsMonthCard() {
        return this.isMonthCard;
    }

    public String getMoneyName() {
        return this.moneyName;

    }

    public String getAdapter() {
        return adapter;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getOsType() {
        return osType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    /**
     * Null until set; toString then prints it as the text null.
     */
    private String extra;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setJsonExtra(JSONObject jsonObject) {
        this.jsonExtra = jsonObject;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    /**
     * The only setter whose name drops the is prefix of its field and getter.
     */
    public void setMonthCard(boolean monthCard) {
        isMonthCard = monthCard;
    }
    public void setMpayrecomm(String mpayrecomm) {
        this.mpayrecomm = mpayrecomm;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Covers every field except mpayrecomm and orderType. Strings are single-quoted and a null
        // one prints as null inside the quotes, so 'null' marks an unset value while '' marks an
        // empty one.
        return "ZTPayInfo{" +
                "orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", moneyName='" + moneyName + '\'' +
                ", exchangeRatio=" + exchangeRatio +
                ", amount=" + amount +
                ", isMonthCard=" + isMonthCard +
                ", zoneId='" + zoneId + '\'' +
                ", adapter='" + adapter + '\'' +
                ", channelId='" + channelId + '\'' +
                ", osType='" + osType + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceUdid='" + deviceUdid + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", openid='" + openid + '\'' +
                ", serverName='" + serverName + '\'' +
                ", account='" + account + '\'' +
                ", charName='" + charName + '\'' +
                ", gameId='" + gameId + '\'' +
                ", currency='" + currency + '\'' +
                ", charId='" + charId + '\'' +
                ", jsonExtra=" + jsonExtra +
                ", token='" + token + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}

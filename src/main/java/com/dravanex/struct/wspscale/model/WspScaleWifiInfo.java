/*
 * Holds a scale's Wi-Fi settings: rssi, SSID, password, server and OTA URLs, encryption and router
 * mode. checkValid reports whether the SSID and password fit the length limits and whether the
 * URLs and encryption are present. routerMode starts at ROUTER_MODE_DEFAULT and the string fields
 * start null.
 */
package com.dravanex.struct.wspscale.model;

import android.text.TextUtils;
import android.util.Base64;

import com.dravanex.struct.blecenter.utils.ConvertUtils;
import com.dravanex.struct.wspscale.constant.RouterMode;

public class WspScaleWifiInfo {
    private int rssi;
    private String ssid;
    private String password;
    private String serverUrl;
    private String otaUrl;
    private String encryption;
    /**
     * This default keeps getRouterMode non-null unless setRouterMode passes null.
     */
    private RouterMode routerMode = RouterMode.ROUTER_MODE_DEFAULT;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public RouterMode getRouterMode() {
        return routerMode;
    }

    public void setRouterMode(RouterMode routerMode) {
        this.routerMode = routerMode;
    }

    /**
     * 校验参数有效性
     */
    public boolean checkValid() {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        // The 32 limit is checked on the str2Ascii form of the Base64-encoded SSID, not on the raw
        // SSID. Base64 outputs 4 characters for every 3 input bytes, so 24 bytes encode to 32
        // characters and 25 bytes to 36.
        byte[] nameBytes = ConvertUtils.str2Ascii(Base64.encodeToString(ssid.getBytes(), Base64.NO_WRAP));
        if (nameBytes.length > 32) {
            return false;
        }

        // An empty or null password passes. Any other password must be 8 to 64 bytes in the
        // default charset, so multibyte characters count more than once.
        if (!TextUtils.isEmpty(password)) {
            if (password.getBytes().length < 8 || password.getBytes().length > 64) {
                return false;
            }
        }

        // The URLs and encryption only need to be non-empty; their contents are not checked.
        if (TextUtils.isEmpty(serverUrl)) {
            return false;
        }
        if (TextUtils.isEmpty(otaUrl)) {
            return false;
        }
        if (TextUtils.isEmpty(encryption)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "{\"WspScaleWifiInfo\": {" +
                "\"rssi\":" + rssi +
                ", \"ssid\": \"" + ssid + '"' +
                ", \"password\": \"" + password + '"' +
                ", \"serverUrl\": \"" + serverUrl + '"' +
                ", \"otaUrl\": \"" + otaUrl + '"' +
                ", \"encryption\": \"" + encryption + '"' +
                ", \"routerMode\": \"" + routerMode + '"' +
                '}' + "}";
    }
}

package com.dravanex.struct.normalscale.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import qnod.StringBuilderUtils;

public class NormalScaleWifiInfo {
    public String ssid;
    public String password;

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

    public boolean checkValid() { // an empty password is checked as the default one
        String curSsid = ssid;
        String curPassword = TextUtils.isEmpty(password) ? "12345678" : password;
        if (TextUtils.isEmpty(curSsid)) {
            return false;
        }
        if (curSsid.getBytes().length > 32) {
            return false;
        }
        if (curPassword.getBytes().length < 8 || curPassword.getBytes().length > 64) {
            return false;
        }
        return true;
    }
    @Override
    public @NonNull String toString() {
        return StringBuilderUtils.newBuilder("{\"NormalScaleWifiInfo\": {\"ssid\": \"").append(ssid).append('"')
                .append(", \"password\": \"").append(password).append('"')
                .append("}}").toString();
    }
}

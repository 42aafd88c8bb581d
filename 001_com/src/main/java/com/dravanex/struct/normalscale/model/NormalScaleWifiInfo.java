package com.dravanex.struct.normalscale.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class NormalScaleWifiInfo{
    /**
     * wifi名称
     */
    public String ssid;
    /**
     * wifi密码
     */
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

    public boolean checkValid() {
        String ssidStr = ssid;
        String passwordStr = TextUtils.isEmpty(password) ? "12345678" : password;
        if (TextUtils.isEmpty(ssidStr)) {
            return false;
        } else if (ssidStr.getBytes().length > 32) {
            return false;
        }else if(passwordStr.getBytes().length<8 || passwordStr.getBytes().length>64  ){
            return false;
        }
        return true;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "\"NormalScaleWifiInfo\": " +
                "{\"ssid\": \"" + ssid + "\"" +
                ", \"password\": \"" + password + "\"" +
                "}}";
    }
}

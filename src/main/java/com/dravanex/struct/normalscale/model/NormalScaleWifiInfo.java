/*
 * Carries a Wi-Fi network name and password to send to a scale and checks them against byte-length
 * limits before use.
 */
package com.dravanex.struct.normalscale.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class NormalScaleWifiInfo {
	/**
	 * wifi名称
	 */
	private String ssid;
	/**
	 * wifi密码
	 */
	private String password;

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
		String ssid = getSsid();
		String password = getPassword();

		// An empty or null password is swapped for a default only inside this check, so it passes
		// the length test; the stored field is left unchanged.
		if (TextUtils.isEmpty(password)) {
			password = "12345678";
		}

		if (TextUtils.isEmpty(ssid)) {
			return false;
		}
		// Lengths count bytes in the platform default charset, so the 32-byte limit fits fewer
		// than 32 non-ASCII characters.
		if (ssid.getBytes().length > 32) {
			return false;
		}
		if (password.getBytes().length < 8 || password.getBytes().length > 64) {
			return false;
		}
		return true;
	}

	@NonNull
	@Override
	public String toString() {
		return "{\"NormalScaleWifiInfo\": {" +
				"\"ssid\": \"" + ssid + '\"' +
				", \"password\": \"" + password + '\"' +
				"}}";
	}
}

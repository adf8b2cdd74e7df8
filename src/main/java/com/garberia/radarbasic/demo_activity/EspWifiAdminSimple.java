package com.garberia.radarbasic.demo_activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;

/**
 * The phone's current Wi-Fi network: its name and its router's BSSID, or null when Wi-Fi is not
 * connected.
 */
public class EspWifiAdminSimple {

	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	private WifiInfo getConnectionInfo() {
		NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (network == null || !network.isConnected()) {
			return null;
		}
		return ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}

	public String getWifiConnectedSsid() {
		WifiInfo info = getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getWifiConnectedBssid() {
		WifiInfo info = getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	/** The SSID as the raw octets the router sends (its UTF-8 bytes), one char each. */
	public String getWifiConnectedSsidAscii(String ssid) {
		return new String(ssid.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}
}

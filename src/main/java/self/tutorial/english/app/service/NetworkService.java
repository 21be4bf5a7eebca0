/*
 * Reports the device's network link and probes internet reachability. getConnectionType asks
 * ConnectivityManager through the current activity, and checkConnection makes one HTTP request to
 * a URL held in string resources.
 */
package self.tutorial.english.app.service;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import self.tutorial.english.R;

public class NetworkService {
	private static NetworkService instance;

	public static NetworkService get() {
		if (instance == null)
			instance = new NetworkService();

		return instance;
	}

	public int getConnectionType() {
		// -1 means neither Wi-Fi nor mobile is connected; Wi-Fi wins when both are, since mobile
		// is only checked after Wi-Fi is found down.
		int result = -1;
		ConnectivityManager cm = (ConnectivityManager) ContextService.get().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null && netInfo.isConnected()) {
				result = ConnectivityManager.TYPE_WIFI;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netInfo != null && netInfo.isConnected()) {
					result = ConnectivityManager.TYPE_MOBILE;
				}
			}
		}

		return result;
	}

	public boolean checkConnection(String urlServer) {
		Resources res = ContextService.get().getResources();
		HttpURLConnection urlc = null;

		try {
			urlc = (HttpURLConnection)
					new URL(res.getString(R.string.app_loading_check_internet_url))
							.openConnection();
			urlc.setRequestProperty("Connection", "close");
			// The probe waits up to 10 seconds to connect and 3 seconds for data.
			urlc.setConnectTimeout(10000);
			urlc.setReadTimeout(3000);
			urlc.connect();
			// Only status 200 counts as reachable; a redirect or error code gives false, and so
			// does any exception, including a timeout.
			return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The probe's connection is closed whatever the outcome.
			if (urlc != null) urlc.disconnect();
		}
	}
}

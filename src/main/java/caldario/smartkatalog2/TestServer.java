/*
 * Checks reachability in two ways: isConnectedToServer opens a connection to the scheme and host
 * of a URL, and haveNetworkConnection scans the device's networks for a connected Wi-Fi or mobile
 * link.
 */
package caldario.smartkatalog2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.URL;
import java.net.URLConnection;

public class TestServer {
	public static boolean isConnectedToServer(String url) {
		boolean ok = false;
		URL myUrl;
		try {
			 myUrl = new URL("http://www.library.example");
			 myUrl = new URL(url);
			 URLConnection connection = myUrl.openConnection();
			 connection.setConnectTimeout(5000);
			 
			myUrl = new URL(url);
			String dmn = myUrl.getHost();
			myUrl = new URL(myUrl.getProtocol() + "://" + dmn);
			connection = myUrl.openConnection();
			connection.setConnectTimeout(5000);
			// Throws on a malformed URL, an unreachable host or a 5 s connect timeout, and each of
			// these ends in the catch with false.
			connection.connect();
			ok = true;
		} catch (Exception e) {
		    ok = false;
		}		
		return ok;
	 }
	
	public static boolean haveNetworkConnection(Context ctx) {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    // Hardware reported as android_x86 counts as connected whatever the interfaces show.
	    return Build.HARDWARE.contains("android_x86") || haveConnectedWifi || haveConnectedMobile;
	}
}

// Stand-in for the ad service's logger (no registry serves that SDK): writes to the Android log.
package net.uuapps.ad;

import android.util.Log;

public class Logger {
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}

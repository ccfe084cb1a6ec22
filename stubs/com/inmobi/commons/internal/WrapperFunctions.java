// Stand-in for the InMobi ad SDK's helper (an ad service is not rebuilt): the member SslErrorDialogListener calls.
package com.inmobi.commons.internal;

import android.net.http.SslError;

public class WrapperFunctions {
	public static String getSSLErrorUrl(SslError error) {
		return error.getUrl();
	}
}

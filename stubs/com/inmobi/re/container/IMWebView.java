// Stand-in for the InMobi ad SDK's web view (an ad service is not rebuilt): the member SslErrorDialogListener calls.
package com.inmobi.re.container;

import android.content.Context;
import android.webkit.WebView;

public class IMWebView extends WebView {
	public IMWebView(Context context) {
		super(context);
	}

	public static void handleSslErrorUrl(IMWebView view, String url) {
		view.loadUrl(url);
	}
}

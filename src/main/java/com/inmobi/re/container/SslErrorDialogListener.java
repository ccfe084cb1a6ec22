package com.inmobi.re.container;

import android.content.DialogInterface;
import android.net.http.SslError;

import com.inmobi.commons.internal.WrapperFunctions;

// Closes the SSL error dialog and passes the failing URL on to the web view.
class SslErrorDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Fixed at construction, so the URL reported comes from the error the dialog was built for.
	 */
	final SslError sslError;
	final IMWebView webView;
	SslErrorDialogListener(IMWebView view, SslError sslError) {
		this.webView = view;
		this.sslError = sslError;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button closes the dialog the same way, because the value of which is never checked.
		dialog.cancel();
		IMWebView.handleSslErrorUrl(webView, WrapperFunctions.getSSLErrorUrl(sslError));
	}
}

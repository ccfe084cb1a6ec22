/*
 * Checks that clicking the positive button of an SslErrorDialogListener cancels the clicked dialog
 * and loads the SslError's URL into the given IMWebView.
 */
package com.inmobi.re.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.http.SslError;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SslErrorDialogListenerTest {
    @Test
    public void clickCancelsTheDialogAndLoadsTheErrorUrl() {
        Context context = RuntimeEnvironment.getApplication();
        IMWebView view = new IMWebView(context);
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://ads.example/page");
        final boolean[] cancelled = {false};
        // The cancel listener records whether the listener cancelled this plain dialog. The
        // one-element array lets the anonymous class set the flag.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                cancelled[0] = true;
            }
        });
        dialog.show();

        new SslErrorDialogListener(view, error).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // Idling the main looper runs any work posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cancelled[0]);
        assertEquals("https://ads.example/page", shadowOf(view).getLastLoadedUrl());
    }
}

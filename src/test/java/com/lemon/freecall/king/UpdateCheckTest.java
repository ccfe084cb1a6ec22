/*
 * Launches the app and follows its first-run update check from start to finish: the offer dialog,
 * the stored date, a tap on the positive button, and an install intent for a file whose bytes
 * match the server's copy. Both waits poll through Ui.until, which sleeps and idles the main
 * looper between checks, because the dialog and the install intent appear only after background
 * work posts back to the main thread.
 */
package com.lemon.freecall.king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/** The daily update check: the newer version on the stand-in server is offered and downloaded, both over https. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void firstRunOffersTheNewerVersionAndDownloadsIt() throws Exception {
        final Main main = Host.launch();
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // By the time the dialog shows, the launch must already have stored today's date in the
        // same yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), main.lemonManage.Getdate());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda below keep the intent it finds, since captured
        // locals must be effectively final.
        final Intent[] install = new Intent[1];
        // getNextStartedActivity returns and clears the next started intent, so the loop ends on
        // the first activity started after the tap, which must be the installer view.
        Ui.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The downloaded file must match the apk in UpdateServer.FILES byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(UpdateServer.FILES, "freecellking.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertTrue(Host.server.requests.contains("https://updates.example/update/up_freecellking.xml"));
        assertTrue(Host.server.requests.contains("https://updates.example/update/freecellking.apk"));
    }
}

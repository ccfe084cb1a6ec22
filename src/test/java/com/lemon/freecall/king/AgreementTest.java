/*
 * Launches Main with no agreement stored, so LemonManage shows its agreement dialog. The tests
 * check the text fetched from the update server, which controls appear, what is saved and which
 * permissions are then requested. Host keeps the server in a static field and one test serves an
 * empty folder, so the @After step serves the normal folder again.
 */
package com.lemon.freecall.king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.lemon.publish.LemonManage;

import common.ui.widget.dialog.privacy.PrivacyDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import updateserver.UpdateServer;

/** The agreement dialog on the first launch, its network-error form, and the permission request after it. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @After
    public void serveTheFilesAgain() {
        Host.serve(new File(UpdateServer.FILES));
    }

    SharedPreferences prefs(Main main) {
        return main.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
    }

    @Test
    public void agreeingSavesItAndAsksForThePermissions() throws Exception {
        Main main = Host.launch();
        final LemonManage lm = main.lemonManage;
        assertTrue(lm.dialog.isShowing());
        // The expected text is the file the server serves, decoded as UTF-8. It loads in the
        // background, hence the wait before comparing.
        String text = new String(Files.readAllBytes(new File(UpdateServer.FILES, "UserProtocol.txt").toPath()), "UTF-8");
        Ui.until(() -> lm.tv_content.getText().toString().equals(text));
        assertTrue(Host.server.requests.contains("https://www.updates.example/update/UserProtocol.txt"));
        assertEquals(View.VISIBLE, lm.tv_tongyi.getVisibility());
        assertEquals(View.GONE, lm.tv_queding.getVisibility());

        // Agreeing stores ysxy as true, closes the dialog and requests the five location, storage
        // and phone-state permissions in this order.
        lm.tv_tongyi.performClick();
        assertTrue(prefs(main).getBoolean("ysxy", false));
        assertFalse(lm.dialog.isShowing());
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Menu item 9 shows the text again with the privacy-policy controls. Ticking the check box
        // alone closes the dialog.
        shadowOf(main).clickMenuItem(9);
        Ui.until(() -> lm.yszc_tongyi.getVisibility() == View.VISIBLE);
        assertEquals(text, lm.tv_content.getText().toString());
        lm.yszccheckBox.setChecked(true);
        assertFalse(lm.dialog.isShowing());
    }

    @Test
    public void withoutTheTextOnlyTheNetworkErrorAndConfirmShow() throws Exception {
        // An empty folder makes the text request fail. Only the network-error message and the
        // confirm button then appear, and confirming leaves ysxy unset.
        Host.serve(Files.createTempDirectory("empty").toFile());
        Main main = Host.launch();
        final LemonManage lm = main.lemonManage;
        Ui.until(() -> lm.tv_queding.getVisibility() == View.VISIBLE);
        assertEquals("网络连接异常，无法正常读取隐私政策和用户协议", lm.tv_content.getText().toString());
        assertEquals(View.GONE, lm.tv_tongyi.getVisibility());
        assertEquals(View.GONE, lm.tv_cancle.getVisibility());
        lm.tv_queding.performClick();
        assertFalse(lm.dialog.isShowing());
        assertFalse(prefs(main).getBoolean("ysxy", false));
    }

    @Test
    public void belowApi23ThePrivacyDialogStoresTheChoice() {
        Main main = Host.launch();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 so alertQuanxi shows its PrivacyDialog. The finally block
        // restores it because the static field would otherwise leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            main.lemonManage.alertQuanxi(false);
            PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
            dialog.certainButton.performClick();
            assertTrue(prefs(main).getBoolean("ysxyQX", false));
            assertFalse(dialog.isShowing());
            // Shown a second time, the dialog's cancel button must store ysxyQX as false. Reading
            // with a default of true proves that a value was written.
            main.lemonManage.alertQuanxi(false);
            ((PrivacyDialog) ShadowDialog.getLatestDialog()).quXiaoButton.performClick();
            assertFalse(prefs(main).getBoolean("ysxyQX", true));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}

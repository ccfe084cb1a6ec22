/*
 * Checks LemonManage's network and SIM answers, changing Robolectric's shadows of the system
 * services between calls so each answer can be seen to follow them.
 */
package com.lemon.publish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network and SIM checks answer from the system's state. */
@RunWith(RobolectricTestRunner.class)
public class LemonManageTest {
    @Test
    public void networkAndSimChecksFollowTheSystem() {
        Application app = RuntimeEnvironment.getApplication();
        LemonManage lm = new LemonManage();
        // The default shadow ConnectivityManager reports a connected active network, so this holds
        // before anything is changed. A null Context must give false rather than throw.
        assertTrue(lm.isNetworkConnected(app));
        assertFalse(lm.isNetworkConnected(null));
        // With no active network info, the check must report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(lm.isNetworkConnected(app));

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the SIM state changes between these calls: READY must count as a card and ABSENT
        // must not.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(lm.isHasCard(app));
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(lm.isHasCard(app));
    }
}

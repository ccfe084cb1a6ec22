/*
 * Launches Main with a first-launch date already stored, so this launch counts as a later day and
 * the ad strip shows. The tests check three things: the strip lets taps reach the table and the
 * options button, it follows connectivity broadcasts, and a tap closes it after its eighth
 * rotation. Each test starts from a zeroed static connect counter.
 */
package com.lemon.freecall.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;

import net.uuapps.ad.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** On a day after the first launch Main shows the ad strip, which follows the network and closes after 8 shows. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    Main main;

    @Before
    public void launchOnALaterDay() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE).edit()
                .putInt("FirstYear", 2020).putInt("FirstMonth", 5).putInt("FirstDay", 1).commit();
        // networkConnectCount is static, so without this reset a count from an earlier test would
        // carry into this one.
        Main.networkConnectCount = 0;
        main = Host.launch();
    }

    /**
     * Sends a Wi-Fi connectivity broadcast in the given state, then idles the main looper so Main
     * has handled it before the next check.
     */
    void network(NetworkInfo.State state) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        main.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int shows() {
        // Gives 1 while the container holds any view and 0 once it is empty.
        return main.adContainer.getChildCount() == 0 ? 0 : 1;
    }

    /** A tap at (x, y) in the view, as the window hands it on. */
    void tapThroughWindow(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The coordinates are made window-relative and dispatched from the decor view, so the
            // ad strip sees the event first and could swallow it.
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
            main.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAdStripLeavesTheTopRowTheColumnsAndTheOptionsButtonToTaps() {
        Ui.waitForControls();
        main.numberInput.setText("1");
        main.newGameButton.performClick();
        byte[] cards = new byte[160];
        main.GetCards(cards);
        tapThroughWindow(main.panelView, 5, main.GetTopHeight() + 5);
        tapThroughWindow(main.panelView, 5, 5);
        byte[] mid = new byte[8];
        main.GetMidCards(mid);
        // cards[6] is the last of column 0's seven cards on deal 1. It turns up in slot 0 only if
        // both taps got past the strip.
        assertEquals(cards[6], mid[0]);
        tapThroughWindow(main.optionsButton, 5, 5);
        assertNotNull(shadowOf(main).getOptionsMenu());
    }

    @Test
    public void adsRestartOncePerReconnectAndStopOnDisconnect() {
        assertNotNull(main.findViewById(R.id.ad_layout));
        assertEquals(1, shows());
        network(NetworkInfo.State.CONNECTED);
        network(NetworkInfo.State.CONNECTED);
        // Each CONNECTED broadcast adds one, even a repeat with no disconnect between.
        // DISCONNECTED resets the count to 0 and takes the rotation callback off AdManager's
        // handler.
        assertEquals(2, Main.networkConnectCount);
        network(NetworkInfo.State.DISCONNECTED);
        assertEquals(0, Main.networkConnectCount);
        assertFalse(AdManager.getInstance().rotateHandler.hasCallbacks(AdManager.getInstance().rotateRunnable));
        network(NetworkInfo.State.CONNECTED);
        assertTrue(AdManager.getInstance().rotateHandler.hasCallbacks(AdManager.getInstance().rotateRunnable));
    }

    @Test
    public void aTapClosesTheAdsOnlyAfterMoreThanEightShowsAndExitDoesNotUnregisterTwice() {
        main.adContainer.getChildAt(0).performClick();
        assertEquals(1, shows());
        // Idling for eight rotation periods carries the strip past its eighth show. A click then
        // empties the container and marks the receiver unregistered, and the later exit and
        // destroy must still finish cleanly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdManager.ROTATE_MS * 8));
        main.adContainer.getChildAt(0).performClick();
        assertEquals(0, shows());
        assertTrue(main.receiverUnregistered);
        shadowOf(main).clickMenuItem(2);
        Host.controller.pause().stop().destroy();
        assertTrue(main.isFinishing());
    }
}

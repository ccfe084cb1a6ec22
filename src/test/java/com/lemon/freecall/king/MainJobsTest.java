/*
 * Drives Main from a fresh launch for each test through its number field, buttons, options menu,
 * back key and dialogs. It checks the title, the table, the counters and what Main keeps in its
 * preferences. menu presses an options item by id, and the ids used here are 1 settings, 2 exit, 4
 * new game, 5 choose a deal, 6 statistics, 7 undo and 8 restart. text reads a view of the dialog
 * that Ui.dialog returns.
 */
package com.lemon.freecall.king;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Main's own jobs, driven from its start by the field, the buttons, the menu, the back key and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    Main main;

    @Before
    public void launch() {
        main = Host.launch();
    }

    SharedPreferences prefs() {
        return main.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
    }

    void menu(int id) {
        shadowOf(main).clickMenuItem(id);
    }

    String text(int id) {
        return ((TextView) shadowOf(Ui.dialog()).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTheCasinoBackgroundAloneUntilTheTimer() {
        // Right after launch only the background is up: there is no ad strip, no button shows and
        // iBgIndex is -1. After the timer the controls appear and the saved background index 3 is
        // read in.
        assertNull(main.findViewById(R.id.ad_layout));
        assertNotNull(main.m_playid);
        assertEquals(-1, main.lemonManage.iBgIndex);
        assertEquals(View.GONE, main.newGameButton.getVisibility());
        assertEquals(View.GONE, main.optionsButton.getVisibility());
        prefs().edit().putInt("iBgIndex", 3).commit();
        Ui.waitForControls();
        assertEquals(3, main.lemonManage.iBgIndex);
        assertEquals(View.VISIBLE, main.newGameButton.getVisibility());
        assertEquals(View.VISIBLE, main.numberInput.getVisibility());
        assertEquals(View.VISIBLE, main.optionsButton.getVisibility());
    }

    @Test
    public void newGameButtonDealsTheFieldsNumberOrARandomOne() {
        Ui.waitForControls();
        // The field keeps at most seven digits, so an eighth is cut and a toast says so.
        main.numberInput.setText("12345678");
        assertEquals("1234567", main.numberInput.getText().toString());
        assertEquals("数字不能超过7位", ShadowToast.getTextOfLatestToast());
        main.numberInput.setText("617");
        main.newGameButton.performClick();
        assertEquals("空当接龙[617]", main.getTitle().toString());
        byte[] cards = new byte[160];
        main.GetCards(cards);
        assertEquals(33, cards[0]);

        // A fresh launch with an empty field deals a random number, so only the title's pattern is
        // checked.
        main = Host.launch();
        main.numberInput.setText("");
        main.newGameButton.performClick();
        assertTrue(main.gameInProgress);
        assertTrue(main.getTitle().toString().matches("空当接龙\\[\\d+\\]"));
    }

    @Test
    public void newGameAsksFirstInAGameAndRecordsTheLoss() {
        menu(4);
        assertTrue(main.gameInProgress);
        // During a game, new game first asks to give up. Accepting counts one loss, saved as
        // AllFail, and deals again.
        menu(4);
        assertEquals(main.getString(R.string.giveup_countinue), Ui.message());
        Ui.answer(BUTTON_POSITIVE);
        assertTrue(main.gameInProgress);
        assertEquals(1, main.allFail);
        assertEquals(1, prefs().getInt("AllFail", 0));
    }

    @Test
    public void chooseADealDealsTheNumberGivenAfterGivingUp() {
        menu(5);
        ((EditText) shadowOf(Ui.dialog()).getView().findViewById(R.id.deal_number)).setText("617");
        Ui.answer(BUTTON_POSITIVE);
        assertEquals("空当接龙[617]", main.getTitle().toString());
        // Choosing a deal during a game asks to give up first and then offers the number dialog
        // again. An empty number still starts a game.
        menu(5);
        assertEquals(main.getString(R.string.giveup_countinue), Ui.message());
        Ui.answer(BUTTON_POSITIVE);
        assertEquals(1, main.allFail);
        ((EditText) shadowOf(Ui.dialog()).getView().findViewById(R.id.deal_number)).setText("");
        Ui.answer(BUTTON_POSITIVE);
        assertTrue(main.gameInProgress);
    }

    @Test
    public void restartReplaysTheDealWithoutALoss() {
        menu(8);
        // Restart with nothing played shows the noincoming message. After a move it redeals 617
        // with column a back at seven cards and no loss counted.
        assertEquals(main.getString(R.string.noincoming), Ui.message());
        main.startGame(617);
        EngineTest.tap(main, "a0");
        menu(8);
        Ui.answer(BUTTON_POSITIVE);
        assertEquals(7, main.GetCardCount(0));
        assertTrue(main.gameInProgress);
        assertEquals(0, main.allFail);
    }

    @Test
    public void undoCountsAndSavesOrSaysThereIsNothingToUndo() {
        main.startGame(1);
        menu(7);
        // Undo before any move shows cant_back. A real undo restores the column and adds one to
        // UserBackCount in the preferences.
        assertEquals(main.getString(R.string.cant_back), Ui.message());
        EngineTest.tap(main, "a0");
        menu(7);
        assertEquals(7, main.GetCardCount(0));
        assertEquals(1, prefs().getInt("UserBackCount", 0));
    }

    /** A win through play and a loss through giving up, shown in the statistics and kept across a restart. */
    @Test
    public void statisticsCountAWinAndALossAndSurviveARestart() {
        main.startGame(1);
        // Solutions.DEAL_1 is a winning sequence of places for deal 1, and playing it by touches
        // ends the game as a win.
        for (char place : Solutions.DEAL_1.toCharArray()) {
            EngineTest.touch(main, place);
        }
        assertFalse(main.gameInProgress);
        main.startGame(2);
        menu(4);
        Ui.answer(BUTTON_POSITIVE);
        menu(6);
        // With one win and one loss the session shows 1 success at 50%. After a restart the
        // session counts go back to 0, while the totals and longest streaks come from the
        // preferences.
        assertEquals("本次成功：1(50%)", text(R.id.sessionsucceed));
        assertEquals("总共失败：1", text(R.id.allfail));
        assertEquals("最多连胜：1", text(R.id.maxcontsucceed));
        assertEquals("当前连续：1败", text(R.id.currentcont));
        assertEquals("撤销：0次", text(R.id.backuserd));

        Host.controller.pause().stop().destroy();
        main = Host.launch();
        menu(6);
        assertEquals("本次成功：0(0%)", text(R.id.sessionsucceed));
        assertEquals("总共成功：1(50%)", text(R.id.allsucceed));
        assertEquals("最多连败：1", text(R.id.maxcontfail));
    }

    @Test
    public void optionsAreAppliedAndSavedWhenSettingsReturns() {
        menu(1);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), request.intent.getComponent().getClassName());
        // Settings is built from the same intent Main sent, so the values set below are in place
        // when receiveResult calls back.
        Settings settings = Robolectric.buildActivity(Settings.class, request.intent).setup().get();
        ((CheckBoxPreference) settings.findPreference("key_options_voice")).setChecked(false);
        ((ListPreference) settings.findPreference("key_options_depth_frequency")).setValue("1");
        ((ListPreference) settings.findPreference("iBgIndex")).setValue("5");
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Main turns the switched-off voice into bSoundOpened 0, the list value "1" into face set
        // 1 and "5" into background 5. It then saves them under its own key names.
        assertEquals(0, main.lemonManage.bSoundOpened);
        assertEquals(1, main.lemonManage.iViewCardIndex);
        assertEquals(5, main.lemonManage.iBgIndex);
        assertEquals(5, prefs().getInt("iBgIndex", 0));
        assertEquals(1, prefs().getInt("iViewCardIndex", 0));
        assertEquals(0, prefs().getInt("SoundOpened", 1));
    }

    @Test
    public void exitFinishesAtOnceWhenIdleAndAfterGivingUpInAGame() {
        main.startGame(1);
        menu(2);
        assertEquals(main.getString(R.string.giveup_exit), Ui.message());
        Ui.answer(BUTTON_POSITIVE);
        assertEquals(1, main.allFail);
        assertTrue(main.isFinishing());
        // Exit after giving up finishes the activity and kills the process. With no game in
        // progress it finishes at once without asking.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        main = Host.launch();
        menu(2);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyGoesHomeWhenIdleAndAsksInAGame() {
        Ui.waitForControls();
        // With no game in progress the back key is consumed and sends the user to the home screen.
        // During a game it asks to give up, and accepting counts a loss.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        main.startGame(1);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.giveup_exit), Ui.message());
        Ui.answer(BUTTON_POSITIVE);
        assertEquals(1, main.allFail);
    }
}

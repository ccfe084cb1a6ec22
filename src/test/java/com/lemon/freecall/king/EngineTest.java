/*
 * Exercises Main's rule engine on numbered deals, mostly deal 1 as Begin lays it out before each
 * test. tap turns a string of places into PutDown calls, and row and mid read the table back.
 * touch sends ACTION_DOWN events to the panel so PanelView's dialogs and toasts run too.
 */
package com.lemon.freecall.king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rule engine as Main and PanelView call it, on deal 1 unless said otherwise. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    Main main;

    @Before
    public void launch() {
        main = Host.launch();
        main.Begin(1);
    }

    /** Taps places in pairs: a-h are the columns, 0-7 the top-row slots. Returns the last result. */
    static int tap(Main main, String places) {
        int result = 0;
        for (char place : places.toCharArray()) {
            // Characters below 'a' are digits naming top-row slots, tapped 5 pixels down. Letters
            // name columns, tapped 5 pixels below the top row. For 'c' with 40-pixel cards, x is 2
            // * 40 + 5 = 85.
            boolean top = place < 'a';
            int x = (top ? place - '0' : place - 'a') * main.GetOneCardX() + 5;
            result = main.PutDown(x, top ? 5 : main.GetTopHeight() + 5);
        }
        return result;
    }

    byte[] row(int r) {
        byte[] cards = new byte[160];
        byte[] row = new byte[8];
        main.GetCards(cards);
        // GetCards fills 8 columns of 20 entries each, column by column, so row r of column c sits
        // at c * 20 + r. Row 0 of column 2 is index 40.
        for (int c = 0; c < 8; c++) row[c] = cards[c * 20 + r];
        return row;
    }

    byte[] mid() {
        byte[] mid = new byte[8];
        main.GetMidCards(mid);
        return mid;
    }

    @Test
    public void numberedDealsLayOutTheKnownCards() {
        assertArrayEquals(new byte[] {37, 28, 9, 50, 31, 7, 46, 5}, row(0));
        byte[] cards = new byte[160];
        main.GetCards(cards);
        assertArrayEquals(new byte[] {37, 39, 15, 43, 16, 32, 19, 0}, java.util.Arrays.copyOfRange(cards, 0, 8));
        assertEquals(6, main.GetCardCount(4));
        main.Begin(617);
        assertArrayEquals(new byte[] {33, 27, 44, 16, 18, 47, 28, 1}, row(0));
        assertEquals(main.GetOneCardX() * 224 / 160 + 2, main.GetTopHeight());
    }

    @Test
    public void selectionAndMovesToFreeCellFoundationAndColumn() {
        tap(main, "a");
        assertTrue(main.HasSelected());
        assertEquals(0, main.GetSelX());
        assertEquals(7, main.GetSelY());
        // A second tap on the same column returns 0 and clears the selection, while a completed
        // move returns 1.
        assertEquals(0, tap(main, "a"));
        assertFalse(main.HasSelected());

        assertEquals(1, tap(main, "e0"));
        assertEquals(45, mid()[0]);
        assertEquals(1, tap(main, "eb"));
        assertEquals(0, tap(main, "ab"));
        assertEquals(1, tap(main, "f1f2"));
        assertEquals(1, tap(main, "f4"));
        // The tap on slot 4 moves the card into the top row, where mid reports it at index 7 as 3
        // * 13 + 1 = 40.
        assertEquals(3 * 13 + 1, mid()[7]);
        assertEquals(0, tap(main, "04"));
    }

    @Test
    public void tooLongRunReportsWantedAndPossibleCounts() {
        assertEquals(1, tap(main, "a0a1a2h3eh"));
        // -1 means the run was refused as too long. The two counts then report 2 cards wanted and
        // 1 allowed.
        assertEquals(-1, tap(main, "hg"));
        assertEquals(2, main.GetWantMoveCount());
        assertEquals(1, main.GetCanMoveCount());
    }

    @Test
    public void runToEmptyColumnAsksFirstThenMovesOneOrTheRun() {
        tap(main, "f0f1");
        assertTrue(main.AutoTo());
        assertArrayEquals(new byte[] {29, 0, 0, 0, 0, 14, 0, 41}, mid());
        assertFalse(main.AutoTo());
        assertEquals(1, tap(main, "f1fg"));
        assertEquals(0, tap(main, "gf"));
        // Moving column g onto the empty column f returns 0 and leaves a choice pending. Passing
        // true moves one card and false moves the run of 2.
        assertTrue(main.CheckMoveListToEmpty());
        assertEquals(1, main.DoCheckOverToEmpty(true));
        assertFalse(main.CheckMoveListToEmpty());
        assertEquals(1, main.GetCardCount(5));
        assertTrue(main.DoBack());
        tap(main, "gf");
        assertEquals(2, main.DoCheckOverToEmpty(false));
        assertEquals(2, main.GetCardCount(5));
    }

    @Test
    public void undoPutsBackTheMoveWithItsAutomaticMoves() {
        // With no history DoBack returns false. One undo takes back the automatic moves together
        // with the move that caused them.
        assertFalse(main.DoBack());
        tap(main, "f0f1");
        main.AutoTo();
        assertTrue(main.DoBack());
        assertArrayEquals(new byte[] {29, 0, 0, 0, 0, 0, 0, 0}, mid());
        assertEquals(5, main.GetCardCount(5));
        assertTrue(main.DoBack());
        assertFalse(main.DoBack());
        assertEquals(6, main.GetCardCount(5));
    }

    @Test
    public void noMovesLeftIsReported() {
        assertFalse(main.IsNoWay());
        tap(main, "d0e1b2e3");
        // These four moves leave deal 1 with no legal move. After ClearCards the check reports
        // false again.
        assertTrue(main.IsNoWay());
        assertFalse(main.IsSucceed());
        main.ClearCards();
        assertFalse(main.IsNoWay());
    }

    /** Touches on the panel move cards, then tell of a too-long run and of a table with no moves left. */
    @Test
    public void touchesMoveCardsAndShowTheMessages() {
        main.startGame(1);
        // Through touches, the refused run shows the toast with both counts and leaves column e at
        // five cards. The stuck table shows the no-way message yet keeps gameInProgress true.
        for (char place : "a0a1a2h3ehhg".toCharArray()) touch(main, place);
        assertEquals(5, main.GetCardCount(4));
        assertEquals("要移动2张牌，但现在最多只能移动1张", ShadowToast.getTextOfLatestToast());
        main.startGame(1);
        for (char place : "d0e1b2e3".toCharArray()) touch(main, place);
        assertEquals(main.getString(R.string.noway_message), ShadowToast.getTextOfLatestToast());
        assertTrue(main.gameInProgress);
    }

    static void touch(Main main, char place) {
        boolean top = place < 'a';
        float x = (top ? place - '0' : place - 'a') * main.GetOneCardX() + 5;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, top ? 5 : main.GetTopHeight() + 5, 0);
        main.panelView.dispatchTouchEvent(down);
        down.recycle();
    }
}

/*
 * Loads each background index from -1 to 7 and both face sets into CardTableRenderer, checking
 * that the bitmaps are sized to the screen width, the card width and the top row. It then draws
 * deal 1 with a selection and checks the highlight and the deal-number text.
 */
package com.lemon.freecall.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CardTableRenderer with every background, both face sets, the deal counter and the highlighted selection. */
@RunWith(RobolectricTestRunner.class)
public class BoardDrawingTest {
    @Test
    public void everyBackgroundAndFaceSetLoadsAndTheSelectionAndCounterAreDrawn() {
        Main main = Host.launch();
        Ui.waitForControls();
        CardTableRenderer board = main.panelView.board;
        for (int bg = -1; bg <= 7; bg++) {
            main.lemonManage.iBgIndex = bg;
            board.loadBackground();
            assertEquals(main.screenWidth, board.background.getWidth());
        }
        for (int faces = 0; faces <= 1; faces++) {
            main.lemonManage.iViewCardIndex = faces;
            board.reloadAssets();
            assertEquals(main.GetOneCardX(), board.cardFaces[51].getWidth());
            // The slot bitmap is the top row's height less two pixels.
            assertEquals(main.GetTopHeight() - 2, board.slotBitmap.getHeight());
        }
        main.startGame(1);
        EngineTest.tap(main, "a");
        Canvas canvas = new Canvas(Bitmap.createBitmap(main.screenWidth, main.screenHeight, Bitmap.Config.ARGB_8888));
        main.panelView.draw(canvas);
        // Tapping column a selects its last card, so the canvas must record the highlight
        // drawable.
        assertTrue(shadowOf(canvas).getDescription().contains("drawable/card_shaowei"));
        assertEquals("牌局号：1", shadowOf(canvas).getDrawnTextEvent(0).text);
        // With deal number 0 the renderer draws no counter text at all.
        main.setDealNumber(0);
        canvas = new Canvas(Bitmap.createBitmap(main.screenWidth, main.screenHeight, Bitmap.Config.ARGB_8888));
        main.panelView.draw(canvas);
        assertEquals(0, shadowOf(canvas).getTextHistoryCount());
    }
}

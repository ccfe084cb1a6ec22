/*
 * Draws a card table onto an Android Canvas: eight slots along the top and eight stacked columns
 * below, with a highlight on the selected card and a count of dealt cards. reloadAssets must run
 * before drawBoard. It takes the layout from the game object, decodes the background and one of
 * two 52-card face sets plus a slot image, then scales them to the current card size. On each
 * frame drawBoard copies layout, column contents and top-row cards from the game into this
 * object's arrays, then paints the grid, the columns, the top-row cards and the counter. All the
 * drawing methods read those copied fields and share one Paint.
 */
package com.lemon.freecall.king;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CardTableRenderer {
    /**
     * Source of the layout sizes, the selection, the card bytes and the resources; it must be
     * assigned before any load or draw call.
     */
    public Main game;
    /**
     * The four bound fields give the drawing area in canvas pixels; loadBackground scales the
     * background to their width and height, so they must be set before reloadAssets.
     */
    public int boundLeft;
    public int boundTop;
    public int boundRight;
    public int boundBottom;
    /**
     * Shared by drawGrid and drawCounter, so the text is drawn with whatever style, stroke and
     * colour drawGrid last set.
     */
    public Paint paint = new Paint();

    /**
     * These five values are copies from the game, refreshed by readLayout; they are only current
     * after reloadAssets or a drawBoard call in which the background index is not -1.
     */
    private int cardWidth;
    private int cardHeight;
    private int topHeight;
    private int selectedColumn;
    private int selectedRow;
    /**
     * Eight columns of 20 slots each, stored column by column and read through cardAt; a zero byte
     * ends a column.
     */
    byte[] cards = new byte[20 * 8];
    /**
     * One byte per top slot; zero means the slot is empty.
     */
    byte[] midCards = new byte[8];
    /**
     * Face images indexed as suit block times 13 plus rank minus one, with the blocks in the order
     * hearts, spades, diamonds, clubs; for example the spade ten is 13 + 9 = 22.
     */
    Bitmap[] cardFaces = new Bitmap[52];
    /**
     * Image drawn under a highlighted card, which drawHighlightedCard then multiplies with the
     * face.
     */
    Bitmap slotBitmap;
    Bitmap background;

    /**
     * Pulls every per-frame value from the game in one place; GetCards and GetMidCards fill the
     * existing arrays, so their sizes of 160 and 8 must match what the game writes.
     */
    private void readLayout() {
        cardWidth = game.GetOneCardX();
        cardHeight = game.GetOneCardY();
        topHeight = game.GetTopHeight();
        selectedColumn = game.GetSelX();
        selectedRow = game.GetSelY();
        game.GetCards(cards);
        game.GetMidCards(midCards);
    }

    /**
     * Replaces each face and the slot image with a copy of size cardWidth by topHeight - 2, so it
     * needs readLayout first. createScaledBitmap rejects a width or height of zero or less, so
     * topHeight must be above 2. Calling it twice without a reload scales already scaled images.
     */
    public void scaleBitmaps() {
        for (int i = 0; i < 52; i++) {
            cardFaces[i] = Bitmap.createScaledBitmap(cardFaces[i], cardWidth, topHeight - 2, true);
        }
        slotBitmap = Bitmap.createScaledBitmap(slotBitmap, cardWidth, topHeight - 2, true);
    }

    /**
     * Decodes the first face set in the index order described at cardFaces. It does no scaling;
     * scaleBitmaps must follow.
     */
    public void loadFacesSetOne() {

        cardFaces[0] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_a);
        cardFaces[1] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_02);
        cardFaces[2] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_03);
        cardFaces[3] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_04);
        cardFaces[4] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_05);
        cardFaces[5] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_06);
        cardFaces[6] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_07);
        cardFaces[7] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_08);
        cardFaces[8] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_09);
        cardFaces[9] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_10);
        cardFaces[10] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_j);
        cardFaces[11] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_q);
        cardFaces[12] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_hearts_k);

        cardFaces[13] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_a);
        cardFaces[14] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_02);
        cardFaces[15] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_03);
        cardFaces[16] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_04);
        cardFaces[17] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_05);
        cardFaces[18] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_06);
        cardFaces[19] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_07);
        cardFaces[20] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_08);
        cardFaces[21] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_09);
        cardFaces[22] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_10);
        cardFaces[23] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_j);
        cardFaces[24] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_q);
        cardFaces[25] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_spades_k);

        cardFaces[26] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_a);
        cardFaces[27] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_02);
        cardFaces[28] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_03);
        cardFaces[29] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_04);
        cardFaces[30] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_05);
        cardFaces[31] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_06);
        cardFaces[32] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_07);
        cardFaces[33] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_08);
        cardFaces[34] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_09);
        cardFaces[35] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_10);
        cardFaces[36] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_j);
        cardFaces[37] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_q);
        cardFaces[38] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_diamonds_k);

        cardFaces[39] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_a);
        cardFaces[40] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_02);
        cardFaces[41] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_03);
        cardFaces[42] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_04);
        cardFaces[43] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_05);
        cardFaces[44] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_06);
        cardFaces[45] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_07);
        cardFaces[46] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_08);
        cardFaces[47] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_09);
        cardFaces[48] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_10);
        cardFaces[49] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_j);
        cardFaces[50] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_q);
        cardFaces[51] = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_clubs_k);

        slotBitmap = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_shaowei);

    }

    /**
     * Chooses the background from the game's background index: -1 gives the casino image, 1 to 6
     * give the plain colours, and 0 or any other value falls to the plush default.
     */
    public void loadBackground() {
        switch (Main.instance.lemonManage.iBgIndex) {
            case -1:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.casino_background);
                break;
            case 1:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.light_yellow);
                break;
            case 2:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.light_red);
                break;
            case 3:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.light_pink);
                break;
            case 4:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.light_green);
                break;
            case 5:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.light_blue);
                break;
            case 6:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.light_purple);
                break;
            default:
                background = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.green_plush);
                break;

        }
        // Stretches the decoded image to the bound rectangle; for example, bounds of 0 to 720 and
        // 0 to 1280 give a 720 by 1280 background.
        background = Bitmap.createScaledBitmap(background, (boundRight - boundLeft), (boundBottom - boundTop), true);
    }

    /**
     * The order matters: readLayout supplies the card sizes that scaleBitmaps uses, and
     * scaleBitmaps must come after the faces are decoded because it overwrites them.
     */
    public void reloadAssets() {

        readLayout();
        loadBackground();
        // An index of exactly 1 picks the first face set; any other value picks the second.
        if (Main.instance.lemonManage.iViewCardIndex == 1)
            loadFacesSetOne();
        else
            loadFacesSetTwo();
        scaleBitmaps();
    }

    /**
     * Same index layout and slot image as loadFacesSetOne, from the other image set; the result is
     * unscaled until scaleBitmaps runs.
     */
    public void loadFacesSetTwo() {
        cardFaces[0] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_a_160_224);
        cardFaces[1] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_02_160_224);
        cardFaces[2] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_03_160_224);
        cardFaces[3] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_04_160_224);
        cardFaces[4] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_05_160_224);
        cardFaces[5] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_06_160_224);
        cardFaces[6] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_07_160_224);
        cardFaces[7] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_08_160_224);
        cardFaces[8] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_09_160_224);
        cardFaces[9] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_10_160_224);
        cardFaces[10] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_j_160_224);
        cardFaces[11] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_q_160_224);
        cardFaces[12] = BitmapFactory.decodeResource(game.getResources(), R.drawable.hearts_k_160_224);

        cardFaces[13] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_a_160_224);
        cardFaces[14] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_02_160_224);
        cardFaces[15] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_03_160_224);
        cardFaces[16] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_04_160_224);
        cardFaces[17] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_05_160_224);
        cardFaces[18] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_06_160_224);
        cardFaces[19] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_07_160_224);
        cardFaces[20] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_08_160_224);
        cardFaces[21] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_09_160_224);
        cardFaces[22] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_10_160_224);
        cardFaces[23] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_j_160_224);
        cardFaces[24] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_q_160_224);
        cardFaces[25] = BitmapFactory.decodeResource(game.getResources(), R.drawable.spades_k_160_224);

        cardFaces[26] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_a_160_224);
        cardFaces[27] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_02_160_224);
        cardFaces[28] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_03_160_224);
        cardFaces[29] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_04_160_224);
        cardFaces[30] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_05_160_224);
        cardFaces[31] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_06_160_224);
        cardFaces[32] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_07_160_224);
        cardFaces[33] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_08_160_224);
        cardFaces[34] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_09_160_224);
        cardFaces[35] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_10_160_224);
        cardFaces[36] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_j_160_224);
        cardFaces[37] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_q_160_224);
        cardFaces[38] = BitmapFactory.decodeResource(game.getResources(), R.drawable.diamonds_k_160_224);

        cardFaces[39] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_a_160_224);
        cardFaces[40] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_02_160_224);
        cardFaces[41] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_03_160_224);
        cardFaces[42] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_04_160_224);
        cardFaces[43] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_05_160_224);
        cardFaces[44] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_06_160_224);
        cardFaces[45] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_07_160_224);
        cardFaces[46] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_08_160_224);
        cardFaces[47] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_09_160_224);
        cardFaces[48] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_10_160_224);
        cardFaces[49] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_j_160_224);
        cardFaces[50] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_q_160_224);
        cardFaces[51] = BitmapFactory.decodeResource(game.getResources(), R.drawable.clubs_k_160_224);

        slotBitmap = BitmapFactory.decodeResource(game.getResources(), R.drawable.card_shaowei);
    }

    /**
     * Every card is drawn one pixel below the given y, and no Paint is used.
     */
    public void drawCard(Canvas canvas, int imageIndex, int x, int y) {
        canvas.drawBitmap(cardFaces[imageIndex], x, y + 1, null);
    }

    /**
     * Index -1 draws only the background, with no layout refresh and no cards.
     */
    public void drawBoard(Canvas canvas) {

        if (Main.instance.lemonManage.iBgIndex != -1) {
            // Layout and card bytes are re-read on every frame, so the drawing follows the game
            // state without any explicit notification.
            readLayout();
            // Drawn at the canvas origin, not at boundLeft and boundTop.
            canvas.drawBitmap(background, 0, 0, null);
            // The grid goes first so the top-row cards are painted over its outlines.
            drawGrid(canvas);
            for (int x = 0; x < 8; x++) {
                drawColumn(canvas, x);
            }
            drawMidCards(canvas);

            //已出牌数
            drawCounter(canvas);
        } else {
            canvas.drawBitmap(background, 0, 0, null);
        }
    }

    /**
     * Slot i sits at boundLeft + cardWidth * i. A selection row of 0 marks the top row, while rows
     * 1 and up mark column cards.
     */
    void drawMidCards(Canvas canvas) {
        int midX;
        int midY;
        int i;
        for (i = 0; i < 8; i++) {
            // Empty slots and bytes the game maps to image index -1 are skipped without drawing
            // anything.
            if (midCards[i] != 0) {
                int imageIndex = game.GetImgIndex(midCards[i]);
                if (imageIndex != -1) {
                    midX = boundLeft + cardWidth * i;
                    // The extra pixel here plus the one added by drawCard places the card at
                    // boundTop + 2, the same top edge as the grid outlines.
                    midY = 1 + boundTop;
                    if ((i == selectedColumn) && (selectedRow == 0)) {
                        drawHighlightedCard(canvas, imageIndex, midX, midY);
                    } else {
                        drawCard(canvas, imageIndex, midX, midY);
                    }
                }
            }
        }
    }

    /**
     * Right-aligns the label in the bottom-right corner of the bounds; nothing is drawn while the
     * count is zero.
     */
    public void drawCounter(Canvas canvas) {
        if (Main.instance.dealNumber != 0) {
            String text;
            Rect bounds = new Rect();
            text = Main.instance.getString(R.string.card_ni_deal_count) + Integer.toString(Main.instance.dealNumber);
            // Integer division sets the text size; a cardWidth of 90 gives size 22.
            paint.setTextSize(cardWidth / 4);
            paint.getTextBounds(text, 0, text.length(), bounds);
            // The measured text width plus 2 is subtracted from boundRight, and the baseline sits
            // 2 pixels above boundBottom.
            canvas.drawText(text, boundRight - (bounds.right - bounds.left + 2), boundBottom - 2, paint);
        }
    }

    /**
     * Column-major lookup with 20 slots per column; for example, column 2, row 3 reads cards[43].
     */
    byte cardAt(int x, int y) {
        return cards[y + x * 20];
    }

    /**
     * Spaces a column's cards so the whole stack fits in the height left below the top row, but
     * never wider than cardHeight.
     */
    void drawColumn(Canvas canvas, int x) {
        int stackHeight;
        int yOffset;
        int imageIndex;
        int cardY;
        stackHeight = game.GetCardCount(x);
        yOffset = cardHeight;
        // With a count of zero or less the spacing stays cardHeight and the division is skipped,
        // so an empty column never divides by zero.
        if (stackHeight > 0) {
            if (Main.instance.gameInitialized) {
                // For example, a bound height of 800, topHeight 120 and 20 cards give (800 - 120 -
                // 60) / 20 = 31 pixels per card.
                yOffset = (boundBottom - boundTop - topHeight - topHeight / 2) / stackHeight;
            } else {
                // Before the game is initialized a different amount is reserved: 12 pixels plus
                // topHeight plus the gap between topHeight and cardHeight.
                yOffset = (boundBottom - boundTop - 12 - topHeight - (topHeight - cardHeight)) / stackHeight;
            }
            // This clamp keeps short stacks at full card spacing; in the 800-pixel example with 10
            // cards, 62 becomes cardHeight when cardHeight is 40.
            if (yOffset > cardHeight) {
                yOffset = cardHeight;
            }
        }
        for (int y = 0; y < 20; y++) {
            // A zero byte ends the column, so every later slot is ignored even if it holds a
            // value.
            if (cardAt(x, y) == 0)
                return;
            imageIndex = game.GetImgIndex(cardAt(x, y));
            if (imageIndex == -1)
                break;
            // Column cards start 2 pixels below the top row; drawCard adds one more pixel.
            cardY = topHeight + 2 + boundTop + y * yOffset;
            // Column rows are offset by one against the selection row, because row 0 stands for
            // the top slots.
            if ((x == selectedColumn) && (y == selectedRow - 1)) {
                drawHighlightedCard(canvas, imageIndex, boundLeft + cardWidth * x, cardY);
            } else {
                drawCard(canvas, imageIndex, boundLeft + cardWidth * x, cardY);
            }
        }
    }

    /**
     * A local Paint shadows the shared field, so this method leaves the field's colour and style
     * unchanged.
     */
    public void drawHighlightedCard(Canvas canvas, int imageIndex, int x, int y) {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // The slot image goes down first so that the multiply mode below has existing pixels to
        // blend the face with.
        canvas.drawBitmap(slotBitmap, x, y + 1, null);
        // MULTIPLY multiplies the face's colours with the pixels already drawn, so the slot image
        // tints the card to mark the selection.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(cardFaces[imageIndex], x, y + 1, paint);

    }

    /**
     * Outlines the eight top slots and then draws a thin orange bar between slots 3 and 4.
     */
    void drawGrid(Canvas canvas) {
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        for (int x = 0; x < 8; x++) {
            if (x < 4) {
                paint.setColor(0xff006f00);
            } else {
                paint.setColor(0xff006f00);
            }
            // Each outline is inset by one pixel on both sides, so neighbouring slots do not share
            // a border line.
            canvas.drawRect(new Rect(boundLeft + cardWidth * x + 1,
                    boundTop + 2,
                    boundLeft + cardWidth * (x + 1) - 1,
                    boundTop + topHeight),
                    paint);

        }
        // This colour stays on the shared paint afterwards, and drawCounter, which drawBoard calls
        // later, uses it.
        paint.setColor(0xffff8000);
        // The bar is centred on the left edge of slot 4; with boundLeft 0 and cardWidth 90 it runs
        // from x 359 to 361.
        canvas.drawRect(new Rect(boundLeft + cardWidth * 4 - 1,
                boundTop + 2,
                boundLeft + cardWidth * 4 + 1,
                boundTop + topHeight + 1),
                paint);
    }
}
